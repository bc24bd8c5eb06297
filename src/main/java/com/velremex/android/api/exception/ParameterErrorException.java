/*
 * Exception for unexpected arguments or null references. The message-only form sets
 * CLIENT_PARAMER_ERROR and INTERNAL, while the other form lets the caller pick both; the remark is
 * always empty.
 */
package com.velremex.android.api.exception;

public class ParameterErrorException
  extends ApiException
{
  private static final long serialVersionUID = 5000524645507138103L;
  
  public ParameterErrorException(String message)
  {
    super(message, ApiException.ApiExceptionType.INTERNAL, ApiException.CLIENT_PARAMER_ERROR, "");
  }
  
  public ParameterErrorException(String message, ApiException.ApiExceptionType exceptionType, int erroCode)
  {
    super(message, exceptionType, erroCode, "");
  }
}
