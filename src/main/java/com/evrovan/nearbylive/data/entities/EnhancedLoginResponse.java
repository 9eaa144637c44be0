/*
 * Login outcome: token, failure-cause flags and error text, read by Gson under these exact field
 * names.
 */
package com.evrovan.nearbylive.data.entities;

public class EnhancedLoginResponse {
    public String Token;
    public boolean IsWrongEmail;
    public boolean IsDeactivatedAccount;
    public boolean IsSuccess;
    public boolean IsWrongPassword;
    public boolean IsSuspendedEmail;
    public String ErrorText;
}
