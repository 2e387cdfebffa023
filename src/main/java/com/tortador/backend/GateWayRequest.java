package com.tortador.backend;

/**
 * Adds no fields; it exists to type the body of CuratedService.getGateway.
 */
public class GateWayRequest extends BaseRequest{

}
