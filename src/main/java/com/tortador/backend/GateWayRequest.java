package com.tortador.backend;

/**
 * Body of CuratedService.getGateway; version is the app's gateway version.
 */
public class GateWayRequest extends BaseRequest{
	public String version;
}
