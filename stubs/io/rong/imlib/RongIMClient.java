// Stand-in for Rong Cloud IMLib's RongIMClient: only the callback types the app uses.
package io.rong.imlib;

public class RongIMClient {

    /** Why a connect failed; connect() here never fails that way, so none is ever reported. */
    public enum ErrorCode {
        ;

        public String getMessage() {
            return name();
        }
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus status);
    }
}
