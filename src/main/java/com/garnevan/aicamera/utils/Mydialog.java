/*
 * Builds ready-to-show Dialog objects for the app's screens: bottom action sheets, a list picker,
 * confirm/cancel prompts, plain message and loading boxes, a download progress box and a Wi-Fi
 * network picker. Each method inflates its own layout, sets it as the content, sizes the window as
 * a fraction of the screen width from Tools.getScreenWidth, and wires clicks to the caller's
 * listener. None of the methods calls show(), so the caller shows the returned dialog and, for
 * most prompts, dismisses it from the listener. The Wi-Fi picker reports its choice by posting
 * EventBus events instead of calling a listener. The only state kept is the shared instance from
 * getInstance.
 */
package com.garnevan.aicamera.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.adapter.DialogAdapter;
import com.garnevan.aicamera.adapter.WifiAdapter;
import com.garnevan.aicamera.eventBusEvent.WifiActivityManualInputWifiAccountMessageEvent;
import com.garnevan.aicamera.eventBusEvent.WifiActivitySelectWifiAccountMessageEvent;
import com.garnevan.aicamera.listener.CommentLintener;
import com.garnevan.aicamera.listener.TiJiaoLintener;
import com.garnevan.aicamera.listener.TitleDialogLintener;
import com.garnevan.aicamera.view.CircleProgress;
import com.garnevan.aicamera.view.ClearEditText;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Mydialog {

    /**
     * Shared instance, created lazily by getInstance; it is public and can be replaced from
     * outside.
     */
    public static Mydialog mydialog;
    private static final String TEL_COLON = "tel:";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Mydialog getInstance() {
        if (mydialog == null) {
            mydialog = new Mydialog();
        }
        return mydialog;
    }

    /**
     * Bottom sheet at 90% of the screen width with two actions and a cancel button; for a 1080 px
     * screen the window is 972 px wide. A type of 1 hides the Preservation action; any other value
     * shows it.
     */
    public Dialog CommentDialog(Context context, final int type, final CommentLintener linstener) {
        final Dialog dialog = new Dialog(context, R.style.no_title);
        View view = LayoutInflater.from(context).inflate(R.layout.comment_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // lp is edited in place, and the new width only reaches the window when it is passed to
        // setAttributes below.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        int width = Tools.getScreenWidth(context);//获取屏幕宽度
        lp.width = (int) (0.9 * width);
        TextView xiangji = (TextView) view.findViewById(R.id.Preservation);
        TextView xiangce = (TextView) view.findViewById(R.id.share);
        TextView cancal = (TextView) view.findViewById(R.id.cancel);
        window.setAttributes(lp);

        if (type == 1) {
            xiangji.setVisibility(View.GONE);
        } else {
            xiangji.setVisibility(View.VISIBLE);
        }

        xiangji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linstener != null) {
                    linstener.xiangji();
                }
            }
        });
        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linstener != null) {
                    linstener.xiangce();
                }
            }
        });
        // Cancel closes the dialog only when a listener was supplied; the listener itself is not
        // told about the cancel.
        cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linstener != null) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * List picker using the default Dialog theme rather than no_title, centred at 90% of the
     * screen width. Rows are drawn by DialogAdapter from the raw list. A tap hands the item's
     * trimmed text to the listener and does not dismiss the dialog.
     */
    public Dialog TitleDialog(Context context, final List list, final TitleDialogLintener linstener) {
        final Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.title_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int width = Tools.getScreenWidth(context);//获取屏幕宽度
        lp.width = (int) (0.9 * width);
        window.setAttributes(lp);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        DialogAdapter adapter = new DialogAdapter(context, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (linstener != null) {
                    // toString is called on the tapped item, so the list must not hold null
                    // entries.
                    linstener.onItem(list.get(i).toString().trim());
                }
            }
        });
        return dialog;
    }

    /**
     * Confirm/cancel prompt at 85% of the screen width that ignores taps outside. The confirm
     * label depends on type: 1 gives the call text, 2 the delete text, and any other value the
     * confirm text. Both buttons hand the dialog to the listener, which must not be null and is
     * responsible for dismissing it.
     */
    public Dialog SfInfoDialog(int type, Context context, String info, final TiJiaoLintener linstener) {
        final Dialog dialog = new Dialog(context, R.style.no_title);


        View view = LayoutInflater.from(context).inflate(R.layout.tijiao_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int width = Tools.getScreenWidth(context);//获取屏幕宽度
        lp.width = (int) (0.85 * width);
        window.setAttributes(lp);

        TextView textView = (TextView) view.findViewById(R.id.tv_msg);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        if (1 == type) {
            sure.setText(context.getResources().getString(R.string.call));
        } else if (2 == type) {
            sure.setText(context.getResources().getString(R.string.delete));
        } else {
            sure.setText(context.getResources().getString(R.string.confirm));
        }
        // Concatenating with an empty string means a null info is shown as the text "null" instead
        // of failing.
        textView.setText("" + info);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linstener.sure(dialog);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linstener.cancel(dialog);

            }
        });
        return dialog;

    }

    /**
     * Same prompt as SfInfoDialog, but for type 2 the confirm button is also drawn in the delete
     * colour.
     */
    public Dialog TijiaoInfoDialog(int type, Context context, String info, final TiJiaoLintener linstener) {
        final Dialog dialog = new Dialog(context, R.style.no_title);


        View view = LayoutInflater.from(context).inflate(R.layout.tijiao_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int width = Tools.getScreenWidth(context);//获取屏幕宽度
        lp.width = (int) (0.85 * width);
        window.setAttributes(lp);

        TextView textView = (TextView) view.findViewById(R.id.tv_msg);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        if (1 == type) {
            sure.setText(context.getResources().getString(R.string.call));
        } else if (2 == type) {
            sure.setText(context.getResources().getString(R.string.delete));
            sure.setTextColor(ContextCompat.getColor(context, R.color.library_delete_dialog_confirm_color));
        } else {
            sure.setText(context.getResources().getString(R.string.confirm));
        }
        textView.setText("" + info);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linstener.sure(dialog);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linstener.cancel(dialog);

            }
        });
        return dialog;

    }

    /**
     * Message-only box at 60% of the screen width with no buttons and no outside-tap cancel, so it
     * stays until the caller dismisses it.
     */
    public Dialog CountDownDialog(Context context, String info) {
        Dialog dialog = new Dialog(context, R.style.no_title);

        View view = LayoutInflater.from(context).inflate(R.layout.countdialog_activity, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int width = Tools.getScreenWidth(context);//获取屏幕宽度
        lp.width = (int) (0.6 * width);
        window.setAttributes(lp);

        TextView textView = (TextView) view.findViewById(R.id.tv_msg);

        textView.setText(info);
        return dialog;
    }

    /**
     * Message-only loading box at 60% of the screen width. colorCode is passed to setTextColor as
     * an already resolved colour value, not as a colour resource ID. Because info.toString() is
     * called, info must not be null.
     */
    public Dialog JuhuaDialog(Context context, String info, int colorCode) {
        Dialog dialog = new Dialog(context, R.style.no_title);

        View view = LayoutInflater.from(context).inflate(R.layout.loading_activity, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);


        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int width = Tools.getScreenWidth(context); // 获取屏幕宽度
        lp.width = (int) (0.6 * width);
        window.setAttributes(lp);

        TextView textView = (TextView) view.findViewById(R.id.tv_msg);

        textView.setText(info.toString());
        textView.setTextColor(colorCode);
        return dialog;
    }

    /**
     * Size is fixed in density units, 150 x 130 dp. The cast applies to the product, so a
     * density of 2.75 gives 412 x 357 px.
     */
    public Dialog downloadDialog(Context context, String info) {
        Dialog dialog = new Dialog(context, R.style.no_title);
        View view = LayoutInflater.from(context).inflate(R.layout.download_activity, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        lp.width = (int) (context.getResources().getDisplayMetrics().density * 150);
        lp.height = (int) (context.getResources().getDisplayMetrics().density * 130);
        window.setAttributes(lp);


        CircleProgress textView = (CircleProgress) view.findViewById(R.id.loading);
        textView.setAnimator(100f);
        textView.startAnimator();
        for (int i = 0; i <= 100; i++) {
            int a = i;
            textView.getValueAnimator().setDuration(a);

        }
        TextView tv = view.findViewById(R.id.tv_msg);
        tv.setText(info);
        return dialog;
    }

    /**
     * Wi-Fi picker backed by WifiAdapter. A tap posts either the chosen network's SSID or a
     * manual-entry event through EventBus, then closes the dialog. The window size is set only
     * once the content has been laid out.
     */
    public Dialog WifiDialog(Context context, final List<ScanResult> wifiList) {
        final Dialog dialog = new Dialog(context, R.style.no_title);
        int dialogMaxWidth;
        int dialogMaxHeight;
        // 创建 View
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wifi, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        WifiAdapter wifiAdapter = new WifiAdapter(context, wifiList);

        listView.setAdapter(wifiAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A position inside wifiList selects that scan result. Any position at or past its
                // end is treated as the manual-entry row.
                if (position < wifiList.size()) {
                    EventBus.getDefault()
                            .post(new WifiActivitySelectWifiAccountMessageEvent(wifiList.get(position).SSID));
                } else {
                    EventBus.getDefault()
                            .post(new WifiActivityManualInputWifiAccountMessageEvent(true));
                }
                dialog.dismiss();
            }
        });
        // The width and height caps are taken here, before layout, and read later by the layout
        // callback.
        ViewTreeObserver vto = view.getViewTreeObserver();
        // 设置 Dialog 宽度
        dialogMaxWidth = (int) (0.8 * Tools.getScreenWidth(context));
        dialogMaxHeight = (int) (0.8 * Tools.getScreenHeight(context));
        // Registered before the view is attached, so it fires on the first layout after the dialog
        // is shown. It removes itself first so it runs only once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
                int height = listView.getHeight();
                // The list height is capped at 80% of the screen height. On a 2400 px screen the
                // cap is 1920, so a 2100 px list gives 1920 and a 600 px list stays 600.
                if (height >= dialogMaxHeight) {
                    height = dialogMaxHeight;
                }
                Window window = dialog.getWindow();
                // getWindow can return null, so the size is applied only when a window exists.
                if (null != window) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = dialogMaxWidth;
                    lp.height = height;
                    window.setAttributes(lp);
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Message box at 60% of the screen width with no buttons, shown until the caller dismisses it.
     */
    public Dialog TalkDialog(Context context, String info) {
        Dialog dialog = new Dialog(context, R.style.no_title);


        View view = LayoutInflater.from(context).inflate(R.layout.talk_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int width = Tools.getScreenWidth(context);//获取屏幕宽度
        lp.width = (int) (0.6 * width);
        window.setAttributes(lp);

        TextView textView = (TextView) view.findViewById(R.id.tv_msg);

        textView.setText(info);

        textView.setText(context.getResources().getString(R.string.Log_in_again));
        return dialog;
    }


    // 拨打报警电话
    public Dialog getCallingThePoliceDialog(final Context context) {
        String phone = UtilSharedPreference.getStringValue(context, "emergency_contact_number");
        if (TextUtils.isEmpty(phone)) {
            phone = context.getString(R.string.emergency_phone_number);
        }
        // A separate final copy is needed because phone is reassigned above and the anonymous
        // listener can only capture an unchanging variable.
        final String finalPhone = phone;
        return SfInfoDialog(1, context, finalPhone, new TiJiaoLintener() {
            @Override
            public void sure(Dialog dialog) {
                dialog.dismiss();
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(TEL_COLON + finalPhone));
                context.startActivity(intent);

            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Shortcut that uses the default confirm label and colour.
     */
    public Dialog CommonDialog(Context context, String content, TiJiaoLintener linstener) {
        return CommonDialog(context, content, R.string.common_dialog_confirm, R.color.device_recycler_item_tv_camera_magic_color, linstener);
    }
    /**
     * Prompt at 85% of the screen width with a caller-chosen confirm label and colour. colorRes is
     * a resource ID that is resolved through ContextCompat. Both buttons pass the dialog to the
     * listener, which must not be null and must dismiss it.
     */
    public Dialog CommonDialog(Context context, String content, @StringRes int textResId, @ColorRes int colorRes, final TiJiaoLintener linstener) {
        final Dialog dialog = new Dialog(context, R.style.no_title);


        View view = LayoutInflater.from(context).inflate(R.layout.tijiao_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int width = Tools.getScreenWidth(context);//获取屏幕宽度
        lp.width = (int) (0.85 * width);
        window.setAttributes(lp);

        TextView textView = (TextView) view.findViewById(R.id.tv_msg);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        textView.setText(content);
        sure.setText(textResId);
        sure.setTextColor(ContextCompat.getColor(context, colorRes));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linstener.cancel(dialog);

            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linstener.sure(dialog);
            }
        });
        return dialog;

    }

    /**
     * Edit prompt using the default Dialog theme, with the text field pre-filled from content. The
     * listener receives only the dialog, not the entered text.
     */
    public Dialog CommonEditDialog(Context context, String content,
                                   @StringRes int textResId, @ColorRes int colorRes,
                                   final TiJiaoLintener linstener) {
        final Dialog dialog = new Dialog(context);

        View view = LayoutInflater.from(context).inflate(R.layout.my_add_emergency_contact_dialog_layout, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int width = Tools.getScreenWidth(context);//获取屏幕宽度
        lp.width = (int) (0.85 * width);
        window.setAttributes(lp);

        TextView title = view.findViewById(R.id.tv_title);
        ClearEditText contactEditText = view.findViewById(R.id.clear_edit_text_contact);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView sure = (TextView) view.findViewById(R.id.btn_confirm);
        contactEditText.setText(content);
        sure.setText(textResId);
        sure.setTextColor(ContextCompat.getColor(context, colorRes));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linstener.cancel(dialog);

            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linstener.sure(dialog);
            }
        });
        return dialog;
    }

    /**
     * Bottom sheet at 90% of the screen width offering camera or album. It uses the same listener
     * calls as CommentDialog, with no type switch.
     */
    public Dialog ChoiceAvatorDialog(Context context, final CommentLintener linstener) {
        final Dialog dialog = new Dialog(context, R.style.no_title);
        View view = LayoutInflater.from(context).inflate(R.layout.choice_avator_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        int width = Tools.getScreenWidth(context);//获取屏幕宽度
        lp.width = (int) (0.9 * width);
        TextView xiangji = (TextView) view.findViewById(R.id.camera);
        TextView xiangce = (TextView) view.findViewById(R.id.photo_album);
        TextView cancal = (TextView) view.findViewById(R.id.cancel);
        window.setAttributes(lp);

        xiangji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linstener != null) {
                    linstener.xiangji();
                }
            }
        });
        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linstener != null) {
                    linstener.xiangce();
                }
            }
        });
        cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As in CommentDialog, cancel closes the sheet only when a listener exists and
                // does not notify it.
                if (linstener != null) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }
    /**
     * Titled prompt at 85% of the screen width that can be cancelled by tapping outside. A style
     * of 1 draws the confirm text in the delete colour; any other value uses the default accent
     * colour. The title, content and label are concatenated with an empty string, so null values
     * show as "null".
     */
    public Dialog TitleContentDialog(Context context, String title, String content,
                               String sureContent, int style,
                               final TiJiaoLintener linstener) {
        final Dialog dialog = new Dialog(context, R.style.no_title);


        View view = LayoutInflater.from(context).inflate(R.layout.title_content_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        int width = Tools.getScreenWidth(context);//获取屏幕宽度
        lp.width = (int) (0.85 * width);
        TextView titleTextView = view.findViewById(R.id.tv_title);
        TextView contentTextView = (TextView) view.findViewById(R.id.tv_content);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        titleTextView.setText("" + title);
        contentTextView.setText("" + content);
        sure.setText("" + sureContent);
        if (1 == style) {
            sure.setTextColor(ContextCompat.getColor(context, R.color.library_delete_dialog_confirm_color));
        } else {
            sure.setTextColor(ContextCompat.getColor(context, R.color.device_recycler_item_tv_camera_magic_color));
        }
        window.setAttributes(lp);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linstener != null) {
                    linstener.sure(dialog);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only dismisses, and only when a listener was given; the listener's sure
                // is the sole callback.
                if (linstener != null) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }
}
