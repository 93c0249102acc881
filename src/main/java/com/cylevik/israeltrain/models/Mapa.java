package com.cylevik.israeltrain.models;

/**
 * A point on the map kept by TrainManager.
 */
public class Mapa {
}
