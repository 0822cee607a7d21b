/*
 * Declares an empty base class for request types in this package.
 */
package com.bravidor.speedtestmaster.business;

public class BaseRequest
{
}
