/*
 * Runtime exception for expected failures. It carries an int error code, a remark, and a type that
 * says whether the failure was raised on the client (INTERNAL) or reported by the server (SERVER).
 * The class also holds the error code table: the CLIENT_* codes are positive hex values and every
 * other code is negative. The two-argument constructor takes its message from codeToMessage, while
 * the other constructors take a message from the caller. The three extra fields are final and are
 * set once per construction.
 */
package com.velremex.android.api.exception;

public class ApiException
  extends RuntimeException {
  private static final long serialVersionUID = 4794615960864745842L;
  /**
   * Not checked against the constants below, so any int is kept. The no-argument constructor
   * stores 0, which matches none of them.
   */
  private final int errorCode ;
  /**
   * Set to an empty string by the constructors that take no remark. The remark-taking constructors
   * store whatever they are given, null included.
   */
  private final String remark ;
  /**
   * Chosen by the caller, not derived from errorCode, so a SERVER type with a positive client code
   * is accepted.
   */
  private final ApiExceptionType exceptionType;
  
  /**
   * 认证可预料的异常
   * 分两部分：
   * 客户端可预料,如网络中断
   * 服务端 可预料，如传入参数错误、用户不存在等
   */
  public ApiException()
  {
	  // The message is left null because super() gets none, and codeToMessage is not used here.
	  super();
	  this.errorCode = 0;
	  this.remark = "";
	  this.exceptionType = ApiExceptionType.INTERNAL;
  }
  /**
   * There are only these two kinds, so code that branches on getExceptionType has just these two
   * cases to handle.
   */
  public enum ApiExceptionType
  {
    INTERNAL,
    SERVER;
    
    private ApiExceptionType() {}
  }
  
  //全局异常定义：
  /**
   * WEB 保留HTTP异常对应的错误编码
   */
  //内部错误
  /**
   * 内部错误,对应HTTP 内部错误 
   */
  public static final int CLIENT_INTERNAL_ERROR = 0x1000;
  /**
   * HTTP内部服务器错误
   */
  public static final int CLIENT_HTTP_ERROR = 0x1001;
  /**
   * 网络错误
   */
  public static final int CLIENT_NETWORK_ERROR = 0x1002;
  /**
   * 即时通讯网络错误
   */
  public static final int CLIENT_IM_ERROR = 0x1003;
  //定义客户端业务异常
  /**
   * 方法预料外的参数或空引用
   */
  public static final int CLIENT_PARAMER_ERROR = 0x2000;
  
  /**
   * 服务器让WEB客户端执行异常
   */
  public static final int CLIENT_WEB_EXECUTE_ERROR = 0x1002;
  
  
  
  
  /***
   * 会话预定义错误码和业务错误码
   */
  /**
   * 服务器即时通信内部错误
   */
  public static final int INSTANCE_SERVER_INTERNAL_ERROR = -4097;
  /**
   * 服务器内部错误
   */
  public static final int SERVER_INTERNAL_ERROR = -4096;
  /**
   * 会话超时
   */
  public static final int SESSION_TIMEOUT_ERROR = -4098;
  //服务器空引用异常
  public static final int NULL_POINT_ERROR = -8192;
  /**
   * 验证对象错误
   */
  public static final int BEAN_VALIDATION_ERROR = -8193;
  /**
   * 字符串格式错误
   */
  public static final int FORMAT_ERROR = -8194;
  /**
   * 用户帐号或手机号重复注册
   */
  public static final int ACCOUNT_MULTIPLE_REGISTRATION = -8448;
  /**
   * These account codes continue one step apart below ACCOUNT_MULTIPLE_REGISTRATION, from -8449 to
   * -8452, and each has its own text in codeToMessage.
   */
  public static final int ACCOUNT_USER_PASSWORD_ERROR = -8449;
  public static final int ACCOUNT_PERMISSIONS_INSUFFICIENT = -8450;
  public static final int ACCOUNT_USER_NOT_EXISTS = -8451;
  public static final int ACCOUNT_SECURITY_CODE_ERROR = -8452;
  
  /***
   ***组权限错误
   */
  public static final int GROUP_PERMISSIONS_INSUFFICIENT = -16384;
  /***
   * 图片错误
 */
  public static final int IMG_UNKNOWN_TYPE_ERROR = -8960;
  /***
   * 行程错误码只用于行程服务类使用的异常信息
   * 行程权限
 */
  public static final int JOURNEY_PERMISSIONS_INSUFFICIENT = -8704;
  /**
   * 费用错误
   */
  //费用金额不匹配
  public static final int JOURNEY_AMOUNT_NOT_MATCH = -8720;
  /**
   * Sits one below JOURNEY_AMOUNT_NOT_MATCH; both expense codes have their own text in
   * codeToMessage.
   */
  public static final int JOURNEY_EXPENSES_TYPE_ERROR = -8721;
  //日程不存在
  public static final int JOURNEY_SCHEDULE_NOT_EXISTS_ERROR = -8736;
  //队员不在队列中
  public static final int JOURNEY_MEMBER_NOT_EXISTS_ERROR = -8752;
  
  /**
   * The message comes from codeToMessage, so only the negative codes listed there give text. For
   * example, CLIENT_NETWORK_ERROR (0x1002) gives an empty message, while SESSION_TIMEOUT_ERROR
   * (-4098) gives the session-timeout text. The remark is set to empty.
   */
  public ApiException(ApiExceptionType exceptionType,int errorCode)
  {
	  super(codeToMessage(errorCode));
	  this.exceptionType = exceptionType;
	  this.errorCode = errorCode;
	  this.remark = "";
  }
  /**
   * The message is used as given, so it can differ from what codeToMessage would give for the same
   * code.
   */
  public ApiException(String message, ApiExceptionType exceptionType, int errorCode, String remark)
  {
    super(message);
    this.exceptionType = exceptionType;
    this.errorCode = errorCode;
    this.remark = remark;
  }
  
  public ApiException(String message, ApiExceptionType exceptionType
		  , int errorCode, Throwable throwable, String remark)
  {
     // The cause is kept on the RuntimeException, so getCause returns it.
     super(message,throwable);
     this.exceptionType = exceptionType;
     this.errorCode = errorCode;
     this.remark = remark;
 }

  public int getErrorCode()
  {
    return this.errorCode;
  }

  public String getRemark()
  {
    return this.remark;
  }

  public ApiExceptionType getExceptionType()
  {
    return this.exceptionType;
  }
  
  /**
   * Walks an if-else chain against the negative codes. Every mapped value is distinct, so the
   * order of the tests does not change the result. The GROUP, ACCOUNT and JOURNEY permission codes
   * all map to insufficient-permission wording.
   */
  public static String codeToMessage(int errorCode)
  {
	  String message = "";
	  if(errorCode == SERVER_INTERNAL_ERROR)
			message = "服务器内部错误";
		else if(errorCode == INSTANCE_SERVER_INTERNAL_ERROR)
			message = "即时通讯服务器内部错误";
		else if(errorCode == SESSION_TIMEOUT_ERROR)
			message = "会话超时";
		else if(errorCode == NULL_POINT_ERROR)
			message = "空引用异常";
		else if(errorCode == BEAN_VALIDATION_ERROR)
			message = "数据对象验证错误";
		else if(errorCode == FORMAT_ERROR)
			message = "字符串格式错误";
		else if(errorCode == ACCOUNT_MULTIPLE_REGISTRATION)
			message = "邮箱或手机号重复注册";
		else if(errorCode == ACCOUNT_USER_PASSWORD_ERROR)
			message = "用户名或密码错误";
		else if(errorCode == ACCOUNT_PERMISSIONS_INSUFFICIENT)
			message = "权限不足";
		else if(errorCode == ACCOUNT_USER_NOT_EXISTS)
			message = " 用户不存在";
		else if(errorCode == ACCOUNT_SECURITY_CODE_ERROR)
			message = "验证码错误";
		else if(errorCode == GROUP_PERMISSIONS_INSUFFICIENT)
			message = "权限不足";
		else if(errorCode == IMG_UNKNOWN_TYPE_ERROR)
			message = "未知的文件类型";
		else if(errorCode == JOURNEY_PERMISSIONS_INSUFFICIENT)
			message = " 权限不足";
		else if(errorCode == JOURNEY_AMOUNT_NOT_MATCH)
			message = "费用金额不匹配";
		else if(errorCode == JOURNEY_EXPENSES_TYPE_ERROR)
			message = "费用类型错误";
		else if(errorCode == JOURNEY_SCHEDULE_NOT_EXISTS_ERROR)
			message = "日程不存在";
		else if(errorCode == JOURNEY_MEMBER_NOT_EXISTS_ERROR)
			message = "队员不存在";
		// Returns an empty string, not null, when nothing matched, which covers 0 and every
		// CLIENT_* code.
		return message;
  }
}
