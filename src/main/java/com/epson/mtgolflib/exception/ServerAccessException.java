/*
 * Checked exception for a failed server call that records what the HTTP layer observed:
 * connectivity and timeout flags, the HTTP status, the server's error code string and the raw
 * error response, together with the numeric service type of the call. getErrorType turns these
 * fields into one int. Common errors are checked first: no connection gives 4, connection timeout
 * 5, socket timeout 6, authentication 1, server error 2 and unavailable 3. After those comes a
 * per-service table. Fields are filled through setters after construction, so getErrorType
 * reflects whatever has been set at the moment it is called.
 */
package com.epson.mtgolflib.exception;

/**
 * サーバーアクセスで発生するException。
 * 呼び出し側は《PF内すべてのAPI共通のエラー》・《各API固有エラー》を受け取って、そのExceptionに応じって対応する。
 *
 */
public class ServerAccessException extends MTGolfException {
    private static final long serialVersionUID = 1L;

    /**
     * Selects the per-service table in getErrorType; most service-specific results are this value
     * times 1000 plus a small index, e.g. service 201 with code invalid_password gives 201002.
     */
    private int mServiceType;

    /**
     *  接続不可
     */
    private boolean mNoInternetConnection;

    /**
     * 接続タイムアウト / ソケットタイムアウト
     */
    private boolean mConnectionTimeOut;
    private boolean mSocketTimeOut;

    //HTTPステータスコードを保持
    private int mStatusCode;

    //エラーコードを保持
    private String mErrorCode;

    //エラーレスポンスを保持
    private String mErrorResponse;

    /**
     * Leaves error code and error response null and stores no cause; getErrorType still runs,
     * because each comparison calls equals on a string literal, which returns false for null.
     */
    public ServerAccessException(int serviceType) {
        this.mServiceType = serviceType;
    }

    /**
     * Wraps the underlying exception as the cause and starts error code and response as empty
     * strings, which match no literal in getErrorType.
     */
    public ServerAccessException(int serviceType, Exception e) {
        super(e);
        this.mServiceType = serviceType;
        this.mErrorCode = "";
        this.mErrorResponse = "";
    }

    /**
     * Exceptionの分類をする。共通エラーを優先し、それ以外はサービス種別ごとの固有エラーを返す。
     * 該当しない場合は-1を返す。
     *
     * @return エラー種別
     */
    public int getErrorType() {
        // -1 comes back when nothing matches, including when no flag is set and the status is
        // still its default 0, since every status branch needs a specific code.
        int errType = -1;
        //---------------------------
        //PF内すべてのAPIの共通エラー（汎用エラー）
        //---------------------------
        /**
         * 接続不可
         */
        if(mNoInternetConnection) {
            // The three flags are checked before any status code and in this order, so when
            // several are set the first wins, e.g. no connection plus a socket timeout gives 4.
            errType = 4;
        /**
         * タイムアウト
         */
        } else if (mConnectionTimeOut) {
            errType = 5;
        }else if (mSocketTimeOut) {
            errType = 6;
        /**
         * 認証エラー（401）
         */
        }else if(mStatusCode == 401) {
            // Once the status is 401, 500 or 503 the else-if chain never reaches the per-service
            // checks, so status 401 with an unlisted code returns -1 even for a service that has
            // its own table.
            if ("unauthorized".equals(mErrorCode)
                    || "access_token_verification_failed".equals(mErrorCode)){
                errType = 1;
            }
        /**
         * サーバーエラー（500）
         *
         */
        } else if(mStatusCode == 500) {
            if ("server_error".equals(mErrorCode)
                    || "internal_server_error".equals(mErrorCode)) {
                errType = 2;
            }
        /**
         * サーバ一時停止（503）
         */
        } else if(mStatusCode == 503) {
            if ("temporarily_unavailable".equals(mErrorCode)
                    || "system_maintenance".equals(mErrorCode)) {
                errType = 3;
            }
        /**
         * 各API固有エラー
         */
        } else if(mServiceType == 101) {
            // Each service branch needs both the listed status and an exact code match, e.g.
            // service 101 with status 400 and already_registered gives 101001, while the same code
            // with status 409 gives -1.
            if(mStatusCode == 400) {
                if ("already_registered".equals(mErrorCode)) {
                    errType = 101001;
                }
            }
        } else if(mServiceType == 201) {
            if(mStatusCode == 400) {
                if ("email_address_duplicated".equals(mErrorCode)) {
                    errType = 201001;
                } else if ("invalid_password".equals(mErrorCode)) {
                    errType = 201002;
                }
            }
        } else if(mServiceType == 204) {
            if(mStatusCode == 412) {
                if ("precondition_failed".equals(mErrorCode)) {
                    errType = 204001;
                }
            } else if(mStatusCode == 404) {
                if ("user_not_found".equals(mErrorCode)) {
                    errType = 204002;
                }
            }
        } else if(mServiceType == 202) {
            if(mStatusCode == 404) {
                if ("user_not_found".equals(mErrorCode)) {
                    errType = 202001;
                }
            }
        } else if(mServiceType == 205) {
            if(mStatusCode == 412) {
                if ("precondition_failed".equals(mErrorCode)) {
                    errType = 205001;
                }
            } else if(mStatusCode == 400) {
                if ("invalid_grant".equals(mErrorCode)) {
                    // This entry breaks the service-times-1000 pattern: service 205 with status
                    // 400 and invalid_grant returns 401004, a value in the 401 range.
                    errType = 401004;
                }
            }
        } else if(mServiceType == 207) {
            if(mStatusCode == 400) {
                if ("invalid_email_address".equals(mErrorCode)) {
                    errType = 207001;
                }
            }
        } else if(mServiceType == 209) {
            if(mStatusCode == 400) {
                if ("invalid_new_email_address".equals(mErrorCode)) {
                    errType = 209001;
                }
            }
        } else if(mServiceType == 212) {
            // All three codes, valiation_error included, are matched verbatim against the server's
            // string, so each literal must keep exactly the spelling the server sends.
            if(mStatusCode == 400) {
                if ("authentication_failed".equals(mErrorCode)) {
                    errType = 212001;
                } else if ("invalid_password".equals(mErrorCode)) {
                    errType = 212002;
                } else if ("valiation_error".equals(mErrorCode)) {
                    errType = 212003;
                }
            }
        } else if(mServiceType == 213) {
            if(mStatusCode == 400) {
                if ("invalid_email_address".equals(mErrorCode)) {
                    errType = 213001;
                } else if ("email_address_already_verified".equals(mErrorCode)) {
                    errType = 213002;
                }
            }
        } else if(mServiceType == 302) {
            if(mStatusCode == 412) {
                if ("precondition_failed".equals(mErrorCode)) {
                    errType = 302001;
                }
            }
        } else if(mServiceType == 304) {
            if(mStatusCode == 412) {
                if ("precondition_failed".equals(mErrorCode)) {
                    errType = 304001;
                }
            }
        } else if(mServiceType == 305) {
            if(mStatusCode == 400) {
                if ("resource_duplicated".equals(mErrorCode)) {
                    errType = 305001;
                }
            }
        } else if(mServiceType == 307) {
            if(mStatusCode == 412) {
                if ("precondition_failed".equals(mErrorCode)) {
                    errType = 307001;
                }
            }
        } else if(mServiceType == 312) {
            if(mStatusCode == 412) {
                if ("precondition_failed".equals(mErrorCode)) {
                    errType = 312001;
                }
            }
        }  else if(mServiceType == 401) {
            if(mStatusCode == 400) {
                if ("user_not_found".equals(mErrorCode) || "invalid_client_id".equals(mErrorCode)) {
                    // Two different codes, user_not_found and invalid_client_id, both map to
                    // 401001.
                    errType = 401001;
                }else if("account_locked".equals(mErrorCode)){
                    errType = 401002;
                }else if("invalid_grant".equals(mErrorCode)){
                    errType = 401003;
                }
            }
        } else if(mServiceType == 402) {
            if(mStatusCode == 400) {
                // Service 402 with status 400 returns 1, the same value as the common
                // authentication error, without looking at the error code.
                errType = 1;
            }
        } else if(mServiceType == 404) {
            if(mStatusCode == 404) {
                if ("subject_not_found".equals(mErrorCode)) {
                    errType = 404001;
                }
            }
        } else if(mServiceType == 403) {
            if(mStatusCode == 400) {
                if ("invalid_grant".equals(mErrorCode)) {
                    errType = 403001;
                }
            }
        }

        return errType;
    }

    public boolean isNoInternetConnection() {
        return mNoInternetConnection;
    }

    /**
     * The parameter shadows the field, so the this. prefix is what makes the assignment reach the
     * field; the same holds for every setter below.
     */
    public void setNoInternetConnection(boolean mNoInternetConnection) {
        this.mNoInternetConnection = mNoInternetConnection;
    }

    public boolean isConnectionTimeOut() {
        return mConnectionTimeOut;
    }

    public void setConnectionTimeOut(boolean mConnectionTimeOut) {
        this.mConnectionTimeOut = mConnectionTimeOut;
    }

    public boolean isSocketTimeOut() {
        return mSocketTimeOut;
    }

    public void setSocketTimeOut(boolean mSocketTimeOut) {
        this.mSocketTimeOut = mSocketTimeOut;
    }

    public int getServiceType() {
        return mServiceType;
    }

    public void setServiceType(int mServiceType) {
        this.mServiceType = mServiceType;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int mStatusCode) {
        this.mStatusCode = mStatusCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    /**
     * The raw error response is only stored and returned; getErrorType never reads it.
     */
    public String getErrorResponse() {
        return mErrorResponse;
    }

    public void setErrorResponse(String mErrorResponse) {
        this.mErrorResponse = mErrorResponse;
    }

}
