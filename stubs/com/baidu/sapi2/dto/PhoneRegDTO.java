/*
 * Stand-in for the passport sign-in library's PhoneRegDTO (com.baidu.sapi2.dto).
 */
package com.baidu.sapi2.dto;

public class PhoneRegDTO {
    public boolean noPwd;
    public String phoneNumber;
    public String regCode;
}
