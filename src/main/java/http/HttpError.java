package http;

import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.bean.ErrDataBean;

/**
 * A failed request: type is the server's error code (401 token, 405 config refused, 406 WeChat
 * login needs a phone, 407 real-name needed, 409 gears changed, 410 banned, 411 refresh), or -1
 * when no reply came; the message is shown to the user.
 */
public class HttpError extends Exception {

    private final int type;
    private final ErrDataBean banInfo;
    private final String bindInfo;

    public HttpError(int type, String message) {
        super(message);
        this.type = type;
        this.banInfo = null;
        this.bindInfo = null;
    }

    public HttpError(BaseHttpResult result) {
        super(result.msg);
        this.type = result.code;
        this.banInfo = result.ban_info;
        this.bindInfo = result.bind_info;
    }

    public int getType() {
        return type;
    }

    /** 410 */
    public ErrDataBean getBanInfo() {
        return banInfo;
    }

    /** The same ban info. */
    public ErrDataBean getData() {
        return getBanInfo();
    }

    /** 406 */
    public String getBindInfo() {
        return bindInfo;
    }
}
