// Stand-in for the Facebook SDK's Graph requests. The Graph server can't be reached: the answer
// comes from the local folder named by the system property "facebook.graph.dir", read off the
// main thread and handed to the callback on the main thread.
//   /{node}/albums  lists the sub-folders of {node} as albums: {"data":[{"id":"{node}/{folder}","name":"{folder}"}]}
//   /{node}/photos  lists the image files of {node} as photos: {"data":[{"id":...,"source":"file:///..."}]}
// A path with no such folder, another edge or no signed-in user gives a response with an error.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;

public class GraphRequest {
    public static final String FOLDER_PROPERTY = "facebook.graph.dir";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    /**
     * parameters and httpMethod are ignored, so requested fields or a POST change nothing, while
     * the SDK sends both with the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /**
     * Returns nothing, whereas the SDK's executeAsync returns the async task it started.
     */
    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = answer();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    private GraphResponse answer() {
        String root = System.getProperty(FOLDER_PROPERTY);
        String path = graphPath.replaceAll("^/+|/+$", "");
        int cut = path.lastIndexOf('/');
        if (accessToken == null || root == null || cut < 0) {
            return new GraphResponse(null, new FacebookException("Can't answer " + graphPath + " (signed in, " + FOLDER_PROPERTY + " set?)"));
        }
        String node = path.substring(0, cut), edge = path.substring(cut + 1);
        File[] files = new File(root, node).listFiles();
        if (files == null || !(edge.equals("albums") || edge.equals("photos"))) {
            return new GraphResponse(null, new FacebookException("Unknown path " + graphPath));
        }
        Arrays.sort(files);
        try {
            JSONArray data = new JSONArray();
            for (File file : files) {
                if (edge.equals("albums") && file.isDirectory()) {
                    data.put(new JSONObject().put("id", node + "/" + file.getName()).put("name", file.getName()));
                } else if (edge.equals("photos") && file.getName().matches("(?i).+\\.(jpe?g|png|gif|webp)")) {
                    data.put(new JSONObject().put("id", node + "/" + file.getName()).put("source", Uri.fromFile(file).toString()));
                }
            }
            return new GraphResponse(new JSONObject().put("data", data), null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
    }
}
