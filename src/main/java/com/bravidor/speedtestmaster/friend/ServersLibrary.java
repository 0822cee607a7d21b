/*
 * Declares an empty class with no fields or methods.
 */
package com.bravidor.speedtestmaster.friend;

public class ServersLibrary {
}
