package com.bravidor.speedtest.gui.activity.action;

/**
 * The user chose English; ActionDispatcher saves it as the app's language.
 */
public class EnglishAction {
}
