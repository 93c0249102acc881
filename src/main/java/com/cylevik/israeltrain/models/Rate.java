/*
 * Holds one fare entry. It keeps a price code, passenger and ticket type codes, their display
 * texts in Hebrew, Arabic and English, a tariff string and a ticket count that starts at 0. The
 * two text getters read TrainApp.getLanguage() on each call, so the same Rate shows different text
 * after the app language changes. The unsuffixed text fields hold the Hebrew text, the ARB fields
 * the Arabic text and the EN fields the English text.
 */
package com.cylevik.israeltrain.models;

import com.cylevik.israeltrain.app.TrainApp;

public class Rate {

    private String priceCode;
    private String passengerType;

    private String passengerTypeText;

    private String passangerTypeTextARB;
    private String passengerTypeTextEN;

    private String ticketType;
    private String ticketTypeText;

    private String ticketTypeTextARB;
    private String ticketTypeTextEN;

    private String tariff;
    /**
     * No range check is made by setNumberOfTickets, so any int, including a negative one, is
     * stored as given.
     */
    private int numberOfTickets = 0;

    public Rate() {

    }

    public String getPriceCode() {
        return priceCode;
    }

    public void setPriceCode(String priceCode) {
        this.priceCode = priceCode;
    }

    public String getPassengerType() {
        return passengerType;
    }

    public void setPassengerType(String passengerType) {
        this.passengerType = passengerType;
    }

    /**
     * Picks the passenger type text by the current language: ARABIC gives passangerTypeTextARB,
     * ENGLISH gives passengerTypeTextEN and HEBREW gives passengerTypeText. Any other value
     * returns null, and the chosen field is itself null if its setter was never called.
     */
    public String getPassengerTypeText() {

        switch (TrainApp.getLanguage()){

            case ARABIC:
                return passangerTypeTextARB;

            case ENGLISH:
                return passengerTypeTextEN;

            case HEBREW:
                return passengerTypeText;

            default:
                return null;

        }

    }

    public String getTicketTypeTextARB() {
        return ticketTypeTextARB;
    }

    public String getTicketTypeTextEN() {
        return ticketTypeTextEN;
    }

    public String getPassengerTypeTextEN() {
        return passengerTypeTextEN;
    }

    public void setPassengerTypeTextEN(String passengerTypeTextEN) {
        this.passengerTypeTextEN = passengerTypeTextEN;
    }

    public void setTicketTypeTextARB(String ticketTypeTextARB) {
        this.ticketTypeTextARB = ticketTypeTextARB;
    }

    public void setPassengerTypeText(String passengerTypeText) {
        this.passengerTypeText = passengerTypeText;
    }

    public String getPassangerTypeTextARB() {
        return passangerTypeTextARB;
    }

    public void setPassangerTypeTextARB(String passangerTypeTextARB) {
        this.passangerTypeTextARB = passangerTypeTextARB;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    /**
     * Uses the same language choice as getPassengerTypeText, applied to the three ticket type text
     * fields.
     */
    public String getTicketTypeText() {

        switch (TrainApp.getLanguage()){

            case ARABIC:
                return ticketTypeTextARB;

            case ENGLISH:
                return ticketTypeTextEN;

            case HEBREW:
                return ticketTypeText;

            default:
                return null;

        }

    }

    public void setTicketTypeText(String ticketTypeText) {
        this.ticketTypeText = ticketTypeText;
    }

    public String getTariff() {
        return tariff;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    public int getNumberOfTickets() {
        return numberOfTickets;
    }

    public void setNumberOfTickets(int numberOfTickets) {
        this.numberOfTickets = numberOfTickets;
    }

    /**
     * Writes the same field as setPassengerTypeTextEN, so either spelling sets the English
     * passenger text.
     */
    public void setPassangerTypeTextEN(String passengerTypeTextEN) {
        this.passengerTypeTextEN = passengerTypeTextEN;
    }

    public void setTicketTypeTextEN(String ticketTypeTextEN) {
        this.ticketTypeTextEN = ticketTypeTextEN;
    }
}
