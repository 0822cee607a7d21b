package com.bravidor.speedtestmaster.utils;

public class TextColorUtil {}
