package com.bridetra.platform.handler;

/**
 * ViewHandler under the name its implementers use.
 */
public interface StepHandler extends ViewHandler {
}
