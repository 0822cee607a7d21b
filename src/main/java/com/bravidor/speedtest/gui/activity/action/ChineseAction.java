package com.bravidor.speedtest.gui.activity.action;

/**
 * The user chose Chinese; ActionDispatcher saves it as the app's language.
 */
public class ChineseAction {
}
