/*
 * Keeps at most one Bluetooth serial link to a printer and sends text or images over it. connect()
 * cancels any old threads and starts a ConnectThread to open the socket. On success, connected()
 * hands the socket to a ConnectedThread, which reads only to notice a drop and carries every
 * write. The state field and both thread references are changed only while holding this object's
 * monitor. Each state change is posted to the handler, followed by a failure or loss message when
 * one applies. Writes made before the link reaches STATE_CONNECTED are silently dropped.
 */
package ue.ykx.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import ue.core.common.util.LogUtils;

/**
 * 蓝牙打印服务：经串口协议（SPP）连接打印机并写入打印数据.
 * Reports to the handler: message 1 with the new state in arg1 (3 connected, 2 connecting, 0 none),
 * 5 when an open link drops, 6 when a connection attempt fails.
 */
public class BluetoothService {

    private static final String TAG = "BluetoothService";
    /** 串口服务 UUID */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_CONNECTION_LOST = 5;
    public static final int MESSAGE_CONNECT_FAILED = 6;

    /** 打印图片的最大宽度（点），58mm 纸 */
    private static final int IMAGE_MAX_WIDTH = 384;

    /**
     * Null when the device has no Bluetooth manager or adapter; isBTopen then returns false.
     */
    private final BluetoothAdapter adapter;
    private final Handler handler;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private int state;

    public BluetoothService(Context context, Handler handler) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        this.handler = handler;
        this.state = STATE_NONE;
    }

    /**
     * 蓝牙是否已打开
     */
    public boolean isBTopen() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 根据MAC地址取得设备
     */
    public BluetoothDevice getDevByMac(String mac) {
        return adapter.getRemoteDevice(mac);
    }

    private synchronized void setState(int state) {
        this.state = state;
        // arg1 carries the new state and arg2 is always -1.
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * 连接设备，先断开已有的连接
     */
    public synchronized void connect(BluetoothDevice device) {
        // Ending both old threads first means a new attempt never runs beside an old link.
        cancelThreads();
        connectThread = new ConnectThread(device);
        connectThread.start();
        // Because connect() holds the monitor, a fast failure in the new thread waits, so the
        // handler sees the connecting state before the none state.
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket) throws IOException {
        // The ConnectThread is dropped without being cancelled, because its socket now belongs to
        // the ConnectedThread.
        connectThread = null;
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        setState(STATE_CONNECTED);
    }

    /**
     * 断开连接
     */
    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Not synchronized itself; its only callers, connect() and stop(), already hold the monitor.
     */
    private void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private synchronized void connectionFailed() {
        connectThread = null;
        setState(STATE_NONE);
        // The handler receives the state change to none first, then this failure message.
        handler.obtainMessage(MESSAGE_CONNECT_FAILED).sendToTarget();
    }

    private synchronized void connectionLost() {
        connectedThread = null;
        setState(STATE_NONE);
        handler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
    }

    /**
     * 以指定编码发送文字；未连接时不发送
     */
    public void sendMessage(String message, String charset) {
        if (message == null) {
            return;
        }
        byte[] data;
        try {
            // An unsupported charset falls back to the platform default encoding.
            data = message.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            data = message.getBytes();
        }
        write(data);
    }

    /**
     * 以位图打印图片（GS v 0）；未连接时不发送
     */
    public void sendMessageImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        write(toRasterImage(bitmap));
    }

    private void write(byte[] data) {
        ConnectedThread thread;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            // The thread is taken under the lock but written to outside it, so a slow write does
            // not block state changes.
            thread = connectedThread;
        }
        thread.write(data);
    }

    /**
     * 黑白位图指令：宽度超出纸宽时按比例缩小，深色点（亮度低于128）打印.
     */
    private static byte[] toRasterImage(Bitmap bitmap) {
        if (bitmap.getWidth() > IMAGE_MAX_WIDTH) {
            // Scales to the paper width while keeping the aspect ratio. For example, 768×200
            // becomes 384×100, and the height never drops below 1.
            int height = bitmap.getHeight() * IMAGE_MAX_WIDTH / bitmap.getWidth();
            bitmap = Bitmap.createScaledBitmap(bitmap, IMAGE_MAX_WIDTH, Math.max(height, 1), true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row is padded to whole bytes. For example, a width of 100 gives 13 bytes, with the
        // last 4 bits left blank.
        int widthBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write('v');
        out.write('0');
        out.write(0);
        // Width in bytes and height in dots follow as low byte, then high byte.
        out.write(widthBytes & 0xFF);
        out.write((widthBytes >> 8) & 0xFF);
        out.write(height & 0xFF);
        out.write((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int xByte = 0; xByte < widthBytes; xByte++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xByte * 8 + bit;
                    if (x < width) {
                        int pixel = pixels[y * width + x];
                        // Weighted brightness: a pixel of (200,100,50) gives 124, so it prints if
                        // it is at least half opaque.
                        int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                        if (Color.alpha(pixel) >= 128 && gray < 128) {
                            // The leftmost pixel takes the high bit. For example, x=10 sets 0x20
                            // in byte 1 of its row.
                            b |= 0x80 >> bit;
                        }
                    }
                }
                out.write(b);
            }
        }
        out.write('\n');
        return out.toByteArray();
    }

    /**
     * 发起连接的线程
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private BluetoothSocket socket;
        private volatile boolean canceled;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // A cancel() that closes the socket during this blocking call makes it throw, and
                // the canceled check below then suppresses the failure report.
                socket.connect();
            } catch (Exception e) {
                LogUtils.e(TAG, "connect failed: " + e.getMessage());
                close();
                if (!canceled) {
                    connectionFailed();
                }
                return;
            }
            // Checking canceled under the lock keeps a cancel that races with a successful connect
            // from installing a stale link.
            synchronized (BluetoothService.this) {
                if (canceled) {
                    close();
                    return;
                }
                try {
                    connected(socket);
                } catch (IOException e) {
                    close();
                    connectionFailed();
                }
            }
        }

        void cancel() {
            canceled = true;
            close();
        }

        private void close() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "close failed: " + e.getMessage());
            }
        }
    }

    /**
     * 已连接的线程：读取对方数据以察觉断开，写入打印数据
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;
        private volatile boolean canceled;

        ConnectedThread(BluetoothSocket socket) throws IOException {
            this.socket = socket;
            this.inputStream = socket.getInputStream();
            this.outputStream = socket.getOutputStream();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[256];
            try {
                // read blocks until data arrives, and returns -1 or throws when the link closes,
                // which ends the loop.
                while (inputStream.read(buffer) != -1) {
                    // 打印机的回传数据不使用
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "read failed: " + e.getMessage());
            }
            // Only a drop that stop() or connect() did not cause is reported as lost; their
            // cancel() sets canceled first.
            if (!canceled) {
                cancel();
                connectionLost();
            }
        }

        void write(byte[] data) {
            try {
                // Locking on the stream keeps two concurrent writes from interleaving their bytes.
                synchronized (outputStream) {
                    outputStream.write(data);
                    outputStream.flush();
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "write failed: " + e.getMessage());
            }
        }

        void cancel() {
            canceled = true;
            try {
                socket.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "close failed: " + e.getMessage());
            }
        }
    }
}
