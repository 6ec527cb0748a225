/*
 * Fetches a comic catalogue and per-title chapter data over HTTP through one shared OkHttp client,
 * and posts JSON to any URL. Fetches run asynchronously. Each result goes to every registered
 * NetListener with a CallType naming the request, a success flag and the parsed JSON. The
 * catalogue array is kept in the singleton once initBooks gets a response that parses, and
 * getBooks and getAllBooks read that stored array, so they depend on that callback having fired.
 * Before then getAllBooks returns null.
 */
package com.ly.cartoon.logic.net;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetManager {

    // the setting cartoon.server points both addresses at another catalogue server
    public final static String BASE_URL = System.getProperty("cartoon.server", "http://cdn.comics-host.example/files/cartoon/");
    public final static String IMAGE_URL = System.getProperty("cartoon.server", "http://cdn.comics.example/files/cartoon/");
    /**
     * Created eagerly at class load; the private constructor keeps callers on getInstance.
     */
    private static NetManager instance=new NetManager();
    private NetManager(){};
    public static NetManager getInstance(){return instance;}

    private OkHttpClient okHttpClient=new OkHttpClient();
    /**
     * Filled only by an initBooks response that parses; null until then.
     */
    private JSONArray books;
    private ArrayList<NetListener> netListeners=new ArrayList<>();

    public enum CallType{initBooks,getChapter}
    /**
     * OkHttp calls this on its own callback thread, not the caller's thread. The object is a
     * JSONArray for initBooks, a JSONObject for getChapter, and null on a network failure.
     */
    public interface NetListener{void onResponse(CallType callType,boolean success,Object object);}

    public void initBooks(){
        Request request=new Request.Builder()
                .get().url(BASE_URL+"cartoon.json").build();
        Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NetManager.this.onResponse(CallType.initBooks,false,null);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parse errors are printed and swallowed, so success is judged only by whether
                // books is non-null.
                try{String json=response.body().string();books=new JSONArray(json);}catch (Exception e){e.printStackTrace();}
                NetManager.this.onResponse(CallType.initBooks,(books!=null),books);
            }
        });
    }
    /**
     * Keeps books whose ty equals type, treating a missing ty as 0. For example, type 0 returns
     * entries with ty 0 and entries with no ty at all. A JSONException stops the scan and returns
     * what was collected so far.
     */
    public JSONArray getBooks(int type){
        JSONArray ret=new JSONArray();
        try {
            for (int i = 0; i < books.length(); i++) {
                JSONObject tmpBook = books.getJSONObject(i);
                int ty=0;
                if(tmpBook.has("ty"))ty=tmpBook.getInt("ty");

                if (ty==type) ret.put(tmpBook);
            }
        }catch (JSONException e){e.printStackTrace();}
        return ret;
    }
    public JSONArray getAllBooks(){
        return books;
    }

    public void getChapter(String title){
        // title is used as one path segment, giving base, then title, then info.json.
        Request request=new Request.Builder().get().url(BASE_URL+title+"/info.json").build();
        Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NetManager.this.onResponse(CallType.getChapter,false,null);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject chapters=null;
                try {
                    chapters= new JSONObject(response.body().string());
                }catch (Exception e){e.printStackTrace();}
                // Success here means only that the body parsed as a JSON object, whatever the HTTP
                // status was.
                NetManager.this.onResponse(CallType.getChapter,(chapters!=null),chapters);
            }
        });
    }



    private void onResponse(CallType callType,boolean success,Object object){
        // Listeners are notified in the order they were registered.
        for(int i=0;i<netListeners.size();i++)netListeners.get(i).onResponse(callType,success,object);
    }
    public void addNetListener(NetListener netListener){
        // The contains check stops a listener from being registered twice, so it receives each
        // event once.
        if(!netListeners.contains(netListener))netListeners.add(netListener);
    }
    public void removeNetListener(NetListener netListener){
        if(netListeners.contains(netListener))netListeners.remove(netListener);
    }
    public void postJson(String url,String json){
        // Failures are ignored, and the response is closed so its connection can be released.
        postJson(url, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }
    public void postJson(String url,String json,Callback callback){
        // Sends json as a UTF-8 application/json body; the given callback is responsible for
        // closing the response.
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        Request request=new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call=okHttpClient.newCall(request);
        call.enqueue(callback);
    }
}
