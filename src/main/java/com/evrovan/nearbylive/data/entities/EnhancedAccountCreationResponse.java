/*
 * Account-creation outcome; with no @SerializedName, Gson matches JSON keys to these exact,
 * case-sensitive field names.
 */
package com.evrovan.nearbylive.data.entities;

public class EnhancedAccountCreationResponse {
    public String Token;
    public boolean IsCaptchaIncorrect;
    public boolean IsEmailInUse;
    public boolean IsSuccess;
    public boolean IsSuspendedEmail;
    public String ErrorText;
}
