/*
 * Bridges a Flutter method channel named mmkv_flutter to the default MMKV store on Android,
 * turning each call into an encode, decode, remove or clear and replying through the channel's
 * Result. onAttachedToEngine only keeps the plugin binding, and setupChannel builds the channel,
 * context and store later, when an activity attaches or reattaches, so calls can only arrive after
 * that. String lists are kept as Java-serialized, Base64 text under a single key. transferData
 * copies chosen entries from the FlutterSharedPreferences file into MMKV, then empties that file
 * on a background task before replying.
 */
package mmkv.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.tencent.mmkv.MMKV;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MmkvPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {
    private FlutterPlugin.FlutterPluginBinding binding;
    /**
     * Default store from MMKV.defaultMMKV(); it stays null until setupChannel runs, so
     * onMethodCall depends on an activity having attached.
     */
    private MMKV mmkv;
    /**
     * Application context rather than the activity; MMKV.initialize and transferData both use it.
     */
    private Context context;
    private Activity activity;
    private MethodChannel channel;

    /**
     * Runs on every activity attach and reattach, registering this handler on a new channel and
     * repeating MMKV.initialize; defaultMMKV() is only fetched after initialization.
     */
    private void setupChannel(Context context,Activity activity,BinaryMessenger binaryMessenger){
        this.context = context;
        this.activity = activity;
        channel = new MethodChannel(binaryMessenger, "mmkv_flutter");
        channel.setMethodCallHandler(this);
        MMKV.initialize(this.context);
        mmkv = MMKV.defaultMMKV();
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        // Reads the binding kept by onAttachedToEngine, so that call must come first; after
        // onDetachedFromEngine the field is null and this line would throw.
        setupChannel(binding.getApplicationContext(), activityPluginBinding.getActivity(),
                binding.getBinaryMessenger());
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        binding = flutterPluginBinding;
    }

    @Override
    public void onDetachedFromActivity() {
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = null;
    }

    @Override
    public void onMethodCall(MethodCall call, @NonNull MethodChannel.Result result) {
        // Read once for every method; transferData and clear ignore it, so it may be null for
        // them.
        String key = call.argument("key");
        try {
            switch (call.method) {
                case "transferData":
                    // A missing list argument becomes an empty list, which transferData answers
                    // with null without touching storage.
                    List<String> argument = (call.argument("transferDataList")==null?new ArrayList<String>():call.argument("transferDataList"));
                    transferData(argument,result);
                    break;
                case "setBool":
                    // The Boolean is unboxed to reach MMKV's boolean overload, so a missing value
                    // throws NullPointerException, which the catch below reports as an error.
                    result.success(mmkv.encode(key, call.<Boolean>argument("value")));
                    break;
                case "getBool":
                    result.success(mmkv.decodeBool(key));
                    break;
                case "setInt":
                    result.success(mmkv.encode(key, call.<Integer>argument("value")));
                    break;
                case "getInt":
                    result.success(mmkv.decodeInt(key));
                    break;
                case "setLong":
                    // Taken as Number because the channel may deliver a Dart int as Integer or
                    // Long; longValue() widens either, e.g. Integer 7 becomes 7L.
                    result.success(mmkv.encode(key, call.<Number>argument("value").longValue()));
                    break;
                case "getLong":
                    result.success(mmkv.decodeLong(key));
                    break;
                case "setDouble":
                    result.success(mmkv.encode(key, call.<Double>argument("value")));
                    break;
                case "getDouble":
                    result.success(mmkv.decodeDouble(key));
                    break;
                case "setString":
                    result.success(mmkv.encode(key, call.<String>argument("value")));
                    break;
                case "getString":
                    result.success(mmkv.decodeString(key));
                    break;
                case "setStringList":
                    List<String> stringList = call.<List<String>>argument("value");

                    // The list is stored as one serialized string, so getStringList must read it
                    // back through decodeStringList.
                    result.success(mmkv.encode(key, encodeStringList(stringList)));
                    break;
                case "getStringList":
                    // A missing key yields the default "", which decodeStringList turns into an
                    // empty list rather than null.
                    result.success(decodeStringList(mmkv.decodeString(key, "")));
                    break;
                case "exists":
                    result.success(mmkv.containsKey(key));
                    break;
                case "removeByKey":
                    mmkv.removeValueForKey(key);
                    result.success(true);
                    break;
                case "clear":
                    mmkv.clearAll();
                    result.success(true);
                    break;
                default:
                    result.notImplemented();
            }
        } catch (Exception e) {
            // Any failure, including IOException from the list helpers, goes back as a channel
            // error with the method name as message and the exception as details.
            result.error("Exception encountered", call.method, e);
        }
    }
    /**
     * Commits on a background thread so the disk write does not block the caller, then delivers
     * commit()'s true or false from onPostExecute on the main thread.
     */
    private void commitEditorAsync(final SharedPreferences.Editor editor, final MethodChannel.Result result) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return editor.commit();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                result.success(success);
            }
        }.execute();
    }

    // Copies the listed keys from FlutterSharedPreferences into MMKV, then clears all of those preferences.
    private void transferData(List<String> argument, MethodChannel.Result result) {
        if(argument==null||argument.isEmpty()){
            result.success(null);
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        Map<String, ?> datas = preferences.getAll();
        // An empty preferences file also ends with null, so the async commit and its Boolean reply
        // happen only when there is data.
        if(datas.isEmpty()){
            result.success(null);
            return;
        }
        for(String key : argument){
            // Listed keys absent from the file give null, match no branch and are skipped.
            Object value = datas.get(key);
            // String, Boolean, whole and floating values are copied. Values of other types are
            // skipped here but are still removed below.
            if(value instanceof String){
                String str = (String) value;
                // For this prefix the first 40 characters are dropped and the remainder is stored
                // as a string.
                if(str.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu")){
                    str = str.substring(40);
                    mmkv.encode(key, str);
                }else if(str.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBCaWdJbnRlZ2Vy")){
                    str = str.substring(44);
                    // The remainder is parsed in base 36, e.g. "zz" is 35*36+35 = 1295, which fits
                    // an int and is stored as one; values outside the int range are stored as
                    // long.
                    BigInteger bigInteger = new BigInteger(str,36);
                    if( (bigInteger.longValue() > Integer.MAX_VALUE) || (bigInteger.longValue()< Integer.MIN_VALUE) ) {
                        mmkv.encode(key,bigInteger.longValue());
                    } else {
                        mmkv.encode(key, bigInteger.intValue());
                    }
                }else if(str.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu")){
                    // Double.valueOf throws NumberFormatException on non-numeric text, which
                    // reaches onMethodCall's catch before any removal or commit.
                    str = str.substring(40);
                    Double d = Double.valueOf(str);
                    mmkv.encode(key, d);
                }else{
                    // Strings without a recognized prefix are copied unchanged.
                    mmkv.encode(key, str);
                }
            }else if(value instanceof Boolean){
                mmkv.encode(key, (Boolean)value);
            }else if(value instanceof Long){
                // As with the BigInteger tag: an int when it fits, else a long.
                long l = (Long)value;
                // E.g. 3000000000 exceeds Integer.MAX_VALUE (2147483647) and stays a long, while
                // 42 is stored as an int.
                if( (l > Integer.MAX_VALUE) || (l < Integer.MIN_VALUE) ) {
                    mmkv.encode(key, l);
                } else {
                    mmkv.encode(key, (int)l);
                }
            }else if(value instanceof Float || value instanceof Double){
                // A Float is widened to double, so it is read back through getDouble.
                mmkv.encode(key, ((Number)value).doubleValue());
            }
        }
        // Removal covers every key in the file, including keys not in argument and values skipped
        // above.
        Set<String> keySet = datas.keySet();
        final SharedPreferences.Editor editor = preferences.edit();
        for(String key:keySet){
            editor.remove(key);
        }
        // The reply for this path comes from the async commit, not from this method.
        commitEditorAsync(editor,result);
    }


    /**
     * Writes the list with Java object serialization and returns the bytes as Base64 text; closing
     * oos in finally also closes the byte stream beneath it.
     */
    private String encodeStringList(List<String> list) throws IOException {
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(list);
            oos.flush();
            return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } finally {
            if (oos != null) {
                oos.close();
            }
        }
    }

    /**
     * Reverses encodeStringList by Base64-decoding and then deserializing; null or empty input
     * gives a new empty list, and ClassNotFoundException is rethrown wrapped in IOException.
     */
    private List<String> decodeStringList(String base64) throws IOException {
        if (TextUtils.isEmpty(base64)) {
            return new ArrayList<String>();
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
            return (List<String>) ois.readObject();
        } catch (final ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            if (ois != null) {
                ois.close();
            }
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
        // Same setup as a first attach, so a configuration change builds a fresh channel with the
        // new activity.
        setupChannel(binding.getApplicationContext(), activityPluginBinding.getActivity(),
                binding.getBinaryMessenger());
    }
}
