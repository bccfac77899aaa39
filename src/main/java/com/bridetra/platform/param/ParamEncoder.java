package com.bridetra.platform.param;

/**
 * The request/result encoder under the name this package is imported by; everything is in
 * protocol.ParamEncoder.
 */
public class ParamEncoder extends com.bridetra.platform.protocol.ParamEncoder {
}
