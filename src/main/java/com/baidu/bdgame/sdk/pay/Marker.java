/*
 * Declares no methods, so implementing it adds only the type itself.
 */
package com.baidu.bdgame.sdk.pay;

public interface Marker {
}
