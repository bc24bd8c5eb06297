package com.velremex.android.api.v2;

import com.velremex.android.api.exception.ApiException;

/**
 * Readable texts for failed web calls, for the screens that show a failed ResultObject's content.
 */
public final class ConstantsDefine {

	private ConstantsDefine() {
	}

	/**
	 * Puts the text of the result's code into its content: the server's error codes as in
	 * ApiException, and HttpExecutor's own codes (4098 no connection, 65 unreadable answer, 66
	 * request not built). Any other code keeps the content it has (the server's data, or
	 * "error: status" for an HTTP status).
	 */
	public static void parserErrorResult(ResultObject result) {
		int code = result.getCode();
		String text = ApiException.codeToMessage(code);
		if (text.length() == 0) {
			switch (code) {
			case ApiException.CLIENT_NETWORK_ERROR:
				text = "网络连接失败,请检查网络";
				break;
			case 65:
				text = "服务器返回数据错误";
				break;
			case 66:
				text = "请求参数错误";
				break;
			default:
				return;
			}
		}
		result.setContent(text);
	}

	public static ResultObject createErrorResult(int code) {
		ResultObject result = new ResultObject();
		result.setCode(code);
		parserErrorResult(result);
		return result;
	}
}
