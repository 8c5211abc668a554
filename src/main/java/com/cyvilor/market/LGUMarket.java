/*
 * Handles native payment requests by sending a fixed-layout purchase packet to a payment server
 * through a bound IBillSocket service. OnRequestPayment checks for a connected mobile network and
 * binds the service; onServiceConnected then runs Connect, Write, Read and Close on a worker
 * thread and unbinds afterwards. Write packs the phone number, game, platform and paycode into a
 * 36-byte buffer, and Read counts the purchase as complete only when the reply echoes the same
 * paycode. Outcomes reach native code through nativePuchaseComplete or nativePuchaseCancel.
 */
package com.cyvilor.market;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.cyvilor.CyvilorActivity;
import com.cyvilor.CyvilorSystem;
import com.cyvilor.NativeFuntion;
import com.lguplus.common.bill.IBillSocket;

public class LGUMarket extends CyvilorActivity implements NativeFuntion.MarketEventListener {

    /**
     * AppID is read once in onCreate and passed to connect; GameID and PlatformID are refreshed on
     * every payment request before Write packs them.
     */
    public static String AppID = null;
    public static String GameID = null;
    public static String PlatformID = null;

    // AIDL 인터페이스를 사용하기 위한 클래스 선언
    private IBillSocket billSockAPI;

    // 서비스 인터페이스의 액션을 지정
    private final String BILL_API_ACTION = IBillSocket.class.getName();

    private final String mAddr = "121.189.62.146"; // 결재서버 IP
    private final int mPort = 15090; // 결재 서버 Port
    /**
     * Used only in the text of the warning toast.
     */
    private final String NETWORK_MODE = "3G"; // 3G인지 WiFi인지

    private final String TAG = "LGTMarket";
    /**
     * Holds the latest request's paycode because Read compares the server reply against it; a new
     * request replaces it.
     */
    private String Paycode = new String();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CyvilorSystem.onCreate(this);
        AppID = NativeFuntion.nativeGetLGUAppID();
        CyvilorSystem.onGameInit();
        NativeFuntion.setMarketListener(this);
    }

    public void OnRequestPayment(String paycode) {
        GameID = NativeFuntion.nativeGetGameID();
        PlatformID = NativeFuntion.nativeGetPlatformID();
        Paycode = paycode;
        Log.w(TAG, "*OnRequestPayment paycode = " + Paycode);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The purchase goes ahead only on a connected mobile network; otherwise a toast is shown
        // and no native callback is made.
        if (!cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                .isConnected()) {
            Toast.makeText(this,
                    this.NETWORK_MODE + " 네트워크만 연결하세요.", Toast.LENGTH_SHORT)
                    .show();
        } else {
            try {
                // The interface's fully qualified class name is the action; if no installed
                // service handles it, resolveService returns null and the resulting exception is
                // caught below and reported as a cancel, like a failed bind.
                Intent intent = new Intent(BILL_API_ACTION);
                // Android 5.0 이후는 명시적 Intent로만 바인드되므로 결제 서비스의 패키지를 찾아 지정한다.
                intent.setPackage(getPackageManager().resolveService(intent, 0).serviceInfo.packageName);
                // A true result only means binding has started; the transaction continues in
                // onServiceConnected.
                if (bindService(intent, serviceConn, Context.BIND_AUTO_CREATE)) {
                    Log.w(TAG, "Succes Connect");
                } else
                    NativeFuntion.nativePuchaseCancel();
            } catch (Exception e) {
                NativeFuntion.nativePuchaseCancel();
            }
        }
    }

    // 서비스에 연결했을때와 연결이 끊겼을때 부름
    private ServiceConnection serviceConn = new ServiceConnection() {
        // 서비스 연결 시 호출
        // @param className서비스 연결된 컴포넌트
        // @param iBinder 서비스의 onBind()메소드에서 전달받은 객체
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder iBinder) {
            // The socket steps run on a new thread because connect, write and read wait on the
            // payment server.
            Log.w("serviceConn", "serviceConn Create");
            // AIDL IBillSocket 인터페이스를 사용하기 위해 Stub클래스를 참조
            billSockAPI = IBillSocket.Stub.asInterface(iBinder);
            // 서버와 Connect후 Write과 Read작업을 시작
            new Thread() {
                public void run() {
                    // Each step runs only after the previous one succeeded; every branch unbinds
                    // serviceConn, and Close is skipped only when Connect failed, since no socket
                    // was opened then. Native callbacks are made inside Connect, Write and Read,
                    // not here.
                    if (Connect() == true) {
                        Log.w("Connect", "Connect Success");
                        // Write()함수를 수행 후
                        if (Write() == true) {
                            // Write()가 성공하였다면
                            Log.w("Write", "Write Success");
                            if (Read() == true) {
                                Log.w("Read", "Read Success");
                                Close();

                                unbindService(serviceConn);
                                super.run();
                            } else {
                                // Read()가 정상처리되지 않았다면
                                Close();
                                Log.w("Read", "Read Fail");
                                unbindService(serviceConn);

                            }
                        } else {
                            // Write()가 정상처리되지 않았다면
                            Close();
                            Log.w("Write", "Write Fail");
                            unbindService(serviceConn);
                        }
                    } else {
                        // Connect()가 정상처리되지 않았다면
                        unbindService(serviceConn);
                        Log.w("Connect", "Connect Fail");
                    }

                }
            }.start();
        }

        // 예외상황, 예측 못한 경우의 처리
        // @param className서비스가 연결이 끊긴 컴포넌트
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Losing the billing service connection is reported to native code as a cancel.
            NativeFuntion.nativePuchaseCancel();
        }
    };

    /**
     * 통신 가능한 Socket Open()
     */
    boolean Connect() {
        // On a false result or a RemoteException this reports a cancel itself before returning
        // false.
        try {
            if (billSockAPI.connect(AppID, mAddr, mPort) == true) {
                return true;
            }
        } catch (RemoteException e) {
            // 예외상황, 예측 못한 경우의 처리
        }
        NativeFuntion.nativePuchaseCancel();
        return false;
    }

    boolean Write() {
        // Layout: bytes 0-3 start code, 4-15 phone number, 16-19 GameID, 20-23 PlatformID, 24-34
        // Paycode, byte 35 left zero. Each source must supply at least as many bytes as copied, or
        // System.arraycopy throws IndexOutOfBoundsException.
        byte[] buf = new byte[36];
        try {
            Log.w(TAG, "*Send data");
            // 필수설정- 통신을 시작하기 위한 앱스타트패킷
            System.arraycopy(toByteArray(0x20), 0, buf, 0, 4);
            // 필수설정- 결재하려는 고객 번호
            TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String phonenum = telManager.getLine1Number();
            // 앞 3자리 뒤에 0을 붙인다.
            String fPhone = phonenum.replaceFirst("(\\d\\d\\d)", "$10");
            // In the replacement, $1 is group 1 followed by a literal 0, since the pattern has
            // only one group; an 11-digit number thus becomes 12 digits and fills bytes 4 to 15
            // exactly.
            System.arraycopy(fPhone.getBytes(), 0, buf, 4, 12);
            // 필수설정- 게임코드 , 서버코드 , 아이템코드
            System.arraycopy(GameID.getBytes(), 0, buf, 16, 4);
            System.arraycopy(PlatformID.getBytes(), 0, buf, 20, 4);
            System.arraycopy(Paycode.getBytes(), 0, buf, 24, 11);
            // 구매 요청을 보낸다.
            if (billSockAPI.writeBytes(buf) == true) {
                return true;
            }
        } catch (RemoteException e) {
            // 예외상황, 예측 못한 경우의 처리
            NativeFuntion.nativePuchaseCancel();
        }
        return false;
    }

    boolean Read() {
        // The reply is 15 bytes; a -1 from readBytes is reported as a cancel, while a
        // RemoteException only logs and returns false.
        byte[] readbuf = new byte[15];
        try {
            Log.w(TAG + " read", "소켓으로부터 데이터를 받고 있습니다.");
            // 소켓의 데이터를 읽는 구간..
            if (billSockAPI.readBytes(readbuf) == -1) {
                NativeFuntion.nativePuchaseCancel();
                return false;
            }
            Log.w(TAG, "소켓으로부터 데이터를 받았습니다.");
            for (int i = 0; i < 15; i++) {
                Log.w(TAG, "readbuf[" + i + "] = " + readbuf[i]);
            }
        } catch (RemoteException e) {
            // 예외상황, 예측 못한 경우의 처리
            Log.w(TAG, "소켓으로부터 데이터를 받는 과정에서 실패했습니다.");
            return false;
        }

        // Bytes 4 to 14 of the reply are decoded with the platform default charset into the string
        // compared with Paycode.
        String Str = new String(readbuf, 4, 11);
        Log.w(TAG, "Str =" + Str + "=");
        Log.w(TAG, "Paycode =" + Paycode + "=");

        // compareTo is 0 only for identical strings, so any padding or different code in the reply
        // counts as a failed payment and reports a cancel.
        if (Str.compareTo(Paycode) == 0) {
            NativeFuntion.nativePuchaseComplete();
            return true;
        } else {
            Log.w(TAG, "PayMoney Fail");
            NativeFuntion.nativePuchaseCancel();
            return false;
        }

    }

    /**
     * 결제 서버 소켓을 닫는다.
     */
    void Close() {
        try {
            // 마지막 오류 메시지가 있으면 기록한다.
            if (billSockAPI.getLastErrorMsg() != null) {
                Log.w("과금", billSockAPI.getLastErrorMsg());
            }
            billSockAPI.close();
        } catch (RemoteException e) {
        }
    }

    /**
     * Big-endian order, highest byte first: 0x01020304 gives {1, 2, 3, 4}. The byte casts keep
     * only the low 8 bits, so sign extension when shifting a negative number does not change the
     * result.
     */
    final byte[] toByteArray(int number) {
        byte[] e = new byte[4];

        e[0] = (byte) ((number & 0xff000000) >> 24);
        e[1] = (byte) ((number & 0x00ff0000) >> 16);
        e[2] = (byte) ((number & 0x0000ff00) >> 8);
        e[3] = (byte) (number & 0x000000ff);

        return e;
    }

    final int toInt(byte byte3, byte byte2, byte byte1, byte byte0) {

        final int int3, int2, int1, int0;

        // Masking with 0xff stops negative bytes from sign-extending; for example (0, 0, 1, (byte)
        // 0x80) gives 256 + 128 = 384, whereas an unmasked 0x80 would read as -128 and set every
        // upper bit.
        int3 = (0xff & byte3);
        int2 = (0xff & byte2);
        int1 = (0xff & byte1);
        int0 = (0xff & byte0);

        return (int3 << 24 | int2 << 16 | int1 << 8 | int0);
    }

    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases a binding still held at destroy time, for example when a payment is in
            // progress.
            unbindService(serviceConn);
        } catch (IllegalArgumentException e) {
            // 바인드되지 않았거나 이미 해제된 경우
        }
    }
}
