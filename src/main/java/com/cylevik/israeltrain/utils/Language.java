package com.cylevik.israeltrain.utils;

import java.util.Locale;

/**
 * This enum class parses and contains enums for the different languages supported by the system.
 *
 */
public enum Language
{
	/**
	 * Hebrew language.
	 */
	HEBREW("he", "iw"),
	
	/**
	 * English language.
	 */
	ENGLISH("en"),
	
	/**
	 * Arabic language.
	 */
	ARABIC("ar");
	
	/**
	 * The language codes that this enum can be instantiated from. This is used for 
	 * setting and handling internationalization.
	 */
	final String[] codes;
	
	/**
	 * Codes are kept in the order listed and are compared as given.
	 */
	private Language(String ... codes)
	{
		this.codes = codes;
	}
	
	/**
	 * Checks if the given {@link String} is inside the language codes of this language.
	 * @param codeToCheck- The language to see if it could be of the type.
	 * @return A {@link boolean} indicating whether the given {@link String} matches the language.
	 */
	public boolean matches(String codeToCheck) 
	{
		for(String languageCode : codes) {
			// The comparison is exact and case-sensitive. A null codeToCheck never matches.
			if(languageCode.equals(codeToCheck)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the first of this language's codes that one of the system's available locales
	 * uses (e.g. the old Hebrew code), or null if none does.
	 * @return A {@link String} containing the supported language code for the language.
	 */
	public String getSupportedCode()
	{
		// First, get the available locales in the system and check if any of them match the codes we wrote in.
		Locale[] locales = Locale.getAvailableLocales();
		// The outer loop runs over locales, so the code returned belongs to the earliest available
		// locale that matches, not necessarily the first code listed.
		for(Locale locale : locales) {
			for(String code : codes) {
				if(code.equals(locale.getLanguage())) {
					return code;
				}
			}
		}
		
		// If all else fails, return null.
		return null;
	}
	
	/**
	 * The enum item associated with the given code{@link String}.
	 * @return A {@link Language} Enum corresponding to the given {@link String} code, or null.
	 */
	public static Language forCode(String languageCode)
	{
		// Returns the first constant in declaration order whose codes contain the code, or null.
		for(Language lang : values()) {
			if(lang.matches(languageCode)) {
				return lang;
			}
		}
		
		return null;
	}
}
