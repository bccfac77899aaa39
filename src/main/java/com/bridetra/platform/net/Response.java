package com.bridetra.platform.net;

/**
 * The DK reply base under the name this package is imported by; see model.Response.
 */
public class Response extends com.bridetra.platform.model.Response {
}
