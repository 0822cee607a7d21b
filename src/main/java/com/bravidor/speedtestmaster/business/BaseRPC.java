/*
 * Declares an empty request class that also implements the IRPC interface.
 */
package com.bravidor.speedtestmaster.business;

public class BaseRPC
  extends BaseRequest
  implements IRPC
{
}
