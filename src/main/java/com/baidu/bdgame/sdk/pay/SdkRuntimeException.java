/*
 * An unchecked exception type whose four constructors pass the message and cause straight to
 * RuntimeException, with a fixed serialVersionUID for its serialized form.
 */
package com.baidu.bdgame.sdk.pay;

public class SdkRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 794905140509607276L;

    public SdkRuntimeException(String message){
        super(message);
    }
    
    public SdkRuntimeException(String message,Throwable cause){
        super(message,cause);
    }
    
    public SdkRuntimeException(){
        super();
    }
    
    public SdkRuntimeException(Throwable cause) {
        super(cause);
    }


}
