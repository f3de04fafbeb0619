package com.belrinor.remind.utils;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * execute(url) does a GET, execute(url, body) POSTs body (JSON when it starts with '{' or '[',
 * form text otherwise). The response body goes to the handler as Message(what, obj); after a
 * failure obj is "" (callers parse it inside try/catch).
 */
public class HttpAsyncTask extends AsyncTask<String, Void, String> {
    private Handler handler;
    private int what;

    public HttpAsyncTask(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (params.length > 1 && params[1] != null) {
                String body = params[1];
                String trimmed = body.trim();
                boolean json = trimmed.startsWith("{") || trimmed.startsWith("[");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", json
                        ? "application/json; charset=UTF-8"
                        : "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0)
                bos.write(buf, 0, len);
            in.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(what, result));
    }
}
