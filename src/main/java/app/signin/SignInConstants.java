/*
 * Holds a shared default ClientSpec, created once from the value 1 when the class first loads.
 */
package app.signin;

import com.google.android.gms.common.api.Scope;

import config.ClientSpec;

public abstract class SignInConstants {
    public static final ClientSpec DEFAULT_CONFIG;
    
    static  {
        DEFAULT_CONFIG = new ClientSpec(1);
        new Scope("profile");
        new Scope("email");
    }
}
