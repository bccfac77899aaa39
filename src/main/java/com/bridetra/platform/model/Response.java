package com.bridetra.platform.model;

/**
 * A reply of the DK server as DkRequestCallback.onTaskUpdate hands it over. DkHttpRequestSender picks
 * the subclass by the request type and fills it from the reply JSON; a request type with no reply
 * class of its own (statistics, 104) gets this class itself.
 */
public class Response {
}
