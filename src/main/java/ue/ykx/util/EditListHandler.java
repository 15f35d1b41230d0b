package ue.ykx.util;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

/**
 * 供编辑类列表使用的实时刷新listView数据的Handler(已弃用)
 */
@Deprecated
public class EditListHandler extends Handler {

    /**
     * Last result of the polling state. Message 1 updates it from obtainWidgetInfo, and message 2
     * clears it once focus is placed; each clear also advances stopGeneration.
     */
    private volatile boolean sending = true;

    /**
     * Advanced on the main thread whenever polling is stopped; a polling thread runs only while
     * this still equals the value it saw when it was created.
     */
    private volatile int stopGeneration;

    private int position;

    private EditText editText;

    private ActionControl actionControl;

    /**
     * -------------initialize method -----------
     */
    public EditListHandler(ActionControl actionControl) {
        super();
        this.actionControl = actionControl;
        // Polling starts as soon as the handler is built, and it runs until obtainWidgetInfo
        // returns false.
        this.sendContMessage(1);
    }

    @Override
    public void handleMessage(Message msg) {
        if (actionControl != null) {
            switch (msg.what) {
                case 1:
                    sending = actionControl.obtainWidgetInfo();
                    if (!sending) {
                        stopGeneration++;
                    }
                    break;
                case 2:
                    if (actionControl.isInputStatus()) {

                        //只是从编辑状态到非编辑状态的时候，才会不断请求焦点
                        //但是有一个问题：会触发非编辑状态等编辑状态的机制
                        //保证每一次调用这个handler都是从编辑状态出发
                        if (editText != null && position != -1) {
                            // Advancing stopGeneration stops the polling thread. Resetting position to -1
                            // lets a later sendLocationFocusMessage run again.
                            sending = false;
                            stopGeneration++;
                            editText.requestFocus();
                            editText.selectAll();
                            position = -1;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /*---<----------public methods-----------<*/
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void clearEditTextFocus(){
        if(editText != null && editText.isFocused()){
            editText.clearFocus();
        }
    }

    /**
     * 开启定时消息，方法名还需要改一改，
     * 可以设置在那个时间间隔发送什么消息
     */
    public void sendContMessage(int message) {
        new Thread(new SendMessageRunnable(message)).start();
    }

    public interface ActionControl {
        /**
         * 子项详情是否是编辑状态的界面
         *
         * @return true if current activity status is input!!!
         */
        boolean isInputStatus();

        /**
         * 获取界面详情的信息，每0.1s执行一次
         */
        boolean obtainWidgetInfo();
    }

    /**
     * 只针对position相同的情况，position是给定的参数
     *
     * @param position 一般position都是item的position或者是index
     */
    public void sendLocationFocusMessage(int position) {
        //当前不知道要在哪个位置聚焦
        //并且当前在非编辑状态
        if (getPosition() == -1 && !actionControl.isInputStatus()) {
            this.setPosition(position);
            this.sendContMessage(2);//send a messagetransform from non-input status to input status
        }
    }

    /*---------------inner class---------<*/

    /**
     * 用于向指定的handler发送定时消息
     */
    private class SendMessageRunnable implements Runnable {
        int message;

        private final int generation;

        public SendMessageRunnable(int message) {
            this.message = message;
            this.generation = stopGeneration;
        }

        @Override
        public void run() {
            try {
                // Each call starts a new thread, which runs until polling is stopped after it was
                // created. After the loop ends, the flag is set back to true.
                while (generation == stopGeneration) {
                    EditListHandler.this.sendEmptyMessage(message);
                    Thread.sleep(100);
                }
                sending = true;
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

    }
}
