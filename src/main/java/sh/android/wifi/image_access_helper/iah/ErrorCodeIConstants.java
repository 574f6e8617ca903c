/*
 * Shared int error codes; interface fields are implicitly public static final, so implementers can
 * use the names unqualified. Values fall into ranges: 9000 fatal, 91xx errors, 92xx warnings, 98xx
 * sync and upload cases, 9887 confirm, 9999 other and 1202 info. Every value is distinct.
 */
package sh.android.wifi.image_access_helper.iah;

public interface ErrorCodeIConstants {

	// FatalError Group
	int ERROR_NETWORK_DISCONNECTED = 9000;

	// Others
	int ERROR_OTHER = 9999;

	// Error Group
	/** HTTPリクエストで不正なステータスが返ってきた時のエラー */
	int ERROR_INVALID_HTTP_STATUS = 9100;

	/**
	 * Belongs to the 91xx error group beside the HTTP status code.
	 */
	int ERROR_SERVER_NOT_RESPONDED = 9101;

	/** SOAPが返ってきたときエラー */
	int ERROR_SOAP = 9110;

	// Warning Group
	/** 未ログインエラー */
	int WARN_NOT_LOGINED = 9201;

	/** エラーが発生したうえで全アイテムが選択状態であれば、ネットワークの失敗などの可能性が高い。 */
	int WARN_OVER_SELECT = 9202;

	/** ローカルのストレージ（システムのストレージ）が残り少ない時のエラー */
	int WARN_OVER_STRORAGE_CAPACITY = 9203;

	// < SyncCheck系 >
	/** ユーザ認証に失敗 */
	int ERROR_CHECK_USER_AUTH = 9821;

	/** ユーザが手動でのログアウトもしくは強制ログアウトのイベントを発生させるケースがある。その場合にはログアウトを実施 */
	int ERROR_LOGOUT = 9820;

	/** ユーザが自ら以上終了を実施 */
	int ERROR_EXIT = 9822;

	/** ネットワーク接続に失敗というより、インターネットに到達できていない時のエラー ネットワークの接続状態を見ればいい */
	int ERROR_CONNECT_INTERNET = 9823;

	/** 各画面に戻るなどを押した時、ダイアログを表示し、選択時 */
	int CONFIRM_EXIT = 9887;

	// <アップロード系>
	/** マルチフォトが有効期限切れなどでログインしていない状態 */
	int WARN_NOT_LOGIN_ON_UPLOAD = 9802;

	/** ログインしているがログアウトできない（ほんとはログアウト）状態 */
	int WARN_NOT_LOGOUT_ON_UPLOAD = 9803;

	/** ログイン、ログアウト以外の理由でアップロードを初期化時に失敗した時のエラー */
	int WARN_STOP_UPLOAD = 9804;

	/** ログイン時にアルバムの自動生成に失敗 */
	int WARN_NO_ALBUM = 9805;

	/** アルバム情報の配信用SOAPが失敗 */
	int WARN_NO_ALBUM_INFO = 9806;

	/**
	 * These four continue the 98xx upload sequence without gaps up to 9810.
	 */
	int WARN_NO_ALBUM_IMAGE_INFO = 9807;
	
	int WARN_NO_IMAGE_INFO = 9808;
	
	int WARN_NOT_SUPPORT = 9809;
	
	int WARN_NOT_MEET_PLAYBACK_TIME = 9810;
	
	/** 一定数以上を選択した場合のエラー */
	int INFO_OVER_SELECT = 1202;
}
