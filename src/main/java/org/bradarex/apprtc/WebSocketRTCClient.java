/*
 * Public calls only queue work on the LooperExecutor, so joining, sending and leaving run one at a
 * time in call order on its thread. The WebSocket listener also hands each callback to that thread
 * before it touches any state. roomState guards all of it: NEW until joining finishes, CONNECTED
 * while messages may pass, CLOSED after a bye or leaving, and ERROR after the first reported
 * error. disconnectFromRoom queues the leave and then stops the executor, so the leave still runs
 * but work queued after it does not.
 */
package org.bradarex.apprtc;

import android.util.Log;

import org.bradarex.apprtc.util.LooperExecutor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Signalling through the room server. POST {roomUrl}/join/{roomId} tells whether this side is the
 * initiator (the first joiner), gives a client id and a WebSocket URL, and hands over what the
 * other member already sent. Over the WebSocket the client registers with its room and client id,
 * and each message {"cmd":"send","msg":...} is relayed to the other member, which receives it as
 * {"msg":...,"error":""}. Messages are JSON objects of type offer, answer, candidate,
 * remove-candidates and bye. POST {roomUrl}/leave/{roomId}/{clientId} leaves the room.
 * All work runs on the LooperExecutor, and the events are called there.
 */
public class WebSocketRTCClient implements AppRTCClient
{
  private static final String TAG = "WSRTCClient";
  /**
   * This content type goes with the empty bodies of the join and leave POSTs.
   */
  private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

  private enum ConnectionState
  {
    NEW, CONNECTED, CLOSED, ERROR
  }

  private final SignalingEvents events;
  private final LooperExecutor executor;
  private final OkHttpClient httpClient = new OkHttpClient();
  private RoomConnectionParameters connectionParameters;
  private ConnectionState roomState = ConnectionState.NEW;
  /**
   * Set from the join response, this decides whether an incoming offer or an incoming answer is
   * accepted.
   */
  private boolean initiator;
  private String clientId;
  private WebSocket webSocket;

  public WebSocketRTCClient(SignalingEvents events, LooperExecutor executor)
  {
    this.events = events;
    this.executor = executor;
    // The looper is started here so that execute works from the first call. A second requestStart
    // does nothing.
    this.executor.requestStart();
  }

  public void connectToRoom(final RoomConnectionParameters connectionParameters)
  {
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        connectToRoomInternal(connectionParameters);
      }
    });
  }

  public void disconnectFromRoom()
  {
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        disconnectFromRoomInternal();
      }
    });
    // The stop comes after the leave is queued, and quitSafely still runs that leave.
    this.executor.requestStop();
  }

  public void sendOfferSdp(SessionDescription sdp)
  {
    sendMessage("offer SDP", json("type", "offer", "sdp", sdp.description));
  }

  public void sendAnswerSdp(SessionDescription sdp)
  {
    sendMessage("answer SDP", json("type", "answer", "sdp", sdp.description));
  }

  public void sendLocalIceCandidate(IceCandidate candidate)
  {
    // The keys label, id and candidate are the same ones toJavaCandidate reads on the other side.
    sendMessage("ICE candidate", json("type", "candidate", "label", candidate.sdpMLineIndex, "id", candidate.sdpMid, "candidate", candidate.sdp));
  }

  public void sendLocalIceCandidateRemovals(IceCandidate[] candidates)
  {
    JSONArray array = new JSONArray();
    for (IceCandidate candidate : candidates) {
      // Each entry has no type key, because the outer message carries remove-candidates.
      array.put(json("label", candidate.sdpMLineIndex, "id", candidate.sdpMid, "candidate", candidate.sdp));
    }
    sendMessage("ICE candidate removals", json("type", "remove-candidates", "candidates", array));
  }

  /** Sends the message on the executor, once the room is joined. */
  private void sendMessage(final String what, final JSONObject message)
  {
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        if (roomState == ConnectionState.CLOSED)
        {
          // The call is over (hung up here or by the other side): late messages have nobody to go to.
          Log.d(TAG, "Dropping " + what + ": the room is closed.");
          return;
        }
        if (roomState != ConnectionState.CONNECTED)
        {
          // Sending before joining (NEW) counts as an error. In ERROR state, reportError only logs
          // again.
          reportError("Sending " + what + " in non connected state.");
          return;
        }
        send(message);
      }
    });
  }

  private void connectToRoomInternal(RoomConnectionParameters connectionParameters)
  {
    this.connectionParameters = connectionParameters;
    // Resetting to NEW makes a rejoin start from a clean state.
    this.roomState = ConnectionState.NEW;
    try
    {
      // This POST blocks the looper thread, so queued sends wait behind the join.
      JSONObject response = post(roomUrl("join", connectionParameters.roomId));
      String result = response.getString("result");
      // Any result other than SUCCESS stops the join before the WebSocket is opened.
      if (!"SUCCESS".equals(result))
      {
        reportError("Room response error: " + result);
        return;
      }
      JSONObject params = response.getJSONObject("params");
      this.initiator = params.getBoolean("is_initiator");
      this.clientId = params.getString("client_id");

      // The second joiner gets the initiator's offer and candidates that were sent before it came.
      SessionDescription offerSdp = null;
      List<IceCandidate> iceCandidates = new ArrayList<IceCandidate>();
      JSONArray messages = params.getJSONArray("messages");
      for (int i = 0; i < messages.length(); i++)
      {
        // Each entry is a string holding JSON text, so it is parsed a second time. If there are
        // several offers, only the last one is kept.
        JSONObject message = new JSONObject(messages.getString(i));
        String type = message.getString("type");
        if ("offer".equals(type)) {
          offerSdp = new SessionDescription(SessionDescription.Type.OFFER, message.getString("sdp"));
        } else if ("candidate".equals(type)) {
          iceCandidates.add(toJavaCandidate(message));
        } else {
          // Unknown types are only logged, and the join carries on.
          Log.w(TAG, "Unexpected message in the room: " + message);
        }
      }

      Log.d(TAG, "Joined room " + connectionParameters.roomId + " as " + this.clientId + (this.initiator ? " (initiator)" : ""));
      // The socket is requested before the state becomes CONNECTED. Socket messages are queued
      // behind this Runnable, so by the time they run they already see CONNECTED.
      openWebSocket(params.getString("wss_url"));
      this.roomState = ConnectionState.CONNECTED;
      this.events.onConnectedToRoom(new SignalingParameters(this.initiator, offerSdp, iceCandidates));
    }
    catch (IOException e)
    {
      // This also catches a bad room URL and a non-2xx reply, both of which roomUrl and post throw
      // as IOException.
      reportError("Room connection error: " + e.getMessage());
    }
    catch (JSONException e)
    {
      reportError("Room response parsing error: " + e.getMessage());
    }
  }

  private void openWebSocket(String wssUrl)
  {
    Request request = new Request.Builder().url(wssUrl).build();
    this.webSocket = this.httpClient.newWebSocket(request, new WebSocketListener()
    {
      public void onMessage(WebSocket webSocket, final String text)
      {
        executor.execute(new Runnable()
        {
          public void run()
          {
            onWebSocketMessage(text);
          }
        });
      }

      public void onClosing(WebSocket webSocket, int code, String reason)
      {
        // The server's close is answered with the normal code 1000 so the socket can finish
        // closing.
        webSocket.close(1000, null);
      }

      public void onClosed(WebSocket webSocket, int code, String reason)
      {
        executor.execute(new Runnable()
        {
          public void run()
          {
            // Only a close while connected is reported. A close after leaving, a bye or an error
            // stays silent.
            if (roomState == ConnectionState.CONNECTED)
            {
              roomState = ConnectionState.CLOSED;
              events.onChannelClose();
            }
          }
        });
      }

      public void onFailure(WebSocket webSocket, final Throwable t, Response response)
      {
        executor.execute(new Runnable()
        {
          public void run()
          {
            // A failure while connected is reported, and any later failure is ignored.
            if (roomState == ConnectionState.CONNECTED) {
              reportError("WebSocket error: " + t);
            }
          }
        });
      }
    });
    // Sent first, so every message after it is known to come from this member of the room.
    this.webSocket.send(json("cmd", "register", "roomid", this.connectionParameters.roomId, "clientid", this.clientId).toString());
  }

  private void onWebSocketMessage(String text)
  {
    // Messages that arrive after a bye, a leave or an error are dropped.
    if (this.roomState != ConnectionState.CONNECTED) {
      return;
    }
    try
    {
      JSONObject wrapper = new JSONObject(text);
      // optString returns an empty string when the key is absent, so only a non-empty error fails.
      String error = wrapper.optString("error");
      if (error.length() > 0)
      {
        reportError("WebSocket error message: " + error);
        return;
      }
      // The msg value is a string holding JSON text, so it is parsed on its own.
      JSONObject message = new JSONObject(wrapper.getString("msg"));
      String type = message.optString("type");
      if ("candidate".equals(type))
      {
        this.events.onRemoteIceCandidate(toJavaCandidate(message));
      }
      else if ("remove-candidates".equals(type))
      {
        JSONArray array = message.getJSONArray("candidates");
        IceCandidate[] candidates = new IceCandidate[array.length()];
        for (int i = 0; i < array.length(); i++) {
          candidates[i] = toJavaCandidate(array.getJSONObject(i));
        }
        this.events.onRemoteIceCandidatesRemoved(candidates);
      }
      else if ("answer".equals(type) || "offer".equals(type))
      {
        // The initiator only takes an answer, the other side only an offer.
        if (this.initiator != "answer".equals(type))
        {
          // For example, when initiator is true and the type is offer, the test is true != false,
          // so the message is rejected.
          reportError("Received " + type + " in the wrong role: " + text);
          return;
        }
        // fromCanonicalForm maps the text offer or answer to the matching Type.
        this.events.onRemoteDescription(new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), message.getString("sdp")));
      }
      else if ("bye".equals(type))
      {
        // A bye from the other side closes the room. Later sendMessage calls are then dropped
        // quietly instead of being reported.
        this.roomState = ConnectionState.CLOSED;
        this.events.onChannelClose();
      }
      else
      {
        reportError("Unexpected WebSocket message: " + text);
      }
    }
    catch (JSONException e)
    {
      reportError("WebSocket message JSON parsing error: " + e.toString());
    }
  }

  private void disconnectFromRoomInternal()
  {
    Log.d(TAG, "Disconnect. Room state: " + this.roomState);
    // A bye is sent only while connected, because send needs the open socket.
    if (this.roomState == ConnectionState.CONNECTED) {
      send(json("type", "bye"));
    }
    // clientId is set only by a successful join. Leaving errors are only logged, because the room
    // is being left anyway.
    if (this.clientId != null)
    {
      try
      {
        post(roomUrl("leave", this.connectionParameters.roomId, this.clientId));
      }
      catch (IOException e)
      {
        Log.w(TAG, "Leaving the room failed: " + e.getMessage());
      }
      catch (JSONException e)
      {
        Log.w(TAG, "Leaving the room failed: " + e.getMessage());
      }
    }
    this.roomState = ConnectionState.CLOSED;
    // Clearing clientId stops a second disconnect from POSTing leave again.
    this.clientId = null;
    if (this.webSocket != null)
    {
      this.webSocket.close(1000, "bye");
      this.webSocket = null;
    }
  }

  private void reportError(String errorMessage)
  {
    Log.e(TAG, errorMessage);
    // Only the first error reaches events, and later errors are only logged.
    if (this.roomState != ConnectionState.ERROR)
    {
      this.roomState = ConnectionState.ERROR;
      this.events.onChannelError(errorMessage);
    }
  }

  private void send(JSONObject message)
  {
    // The message travels as text inside the wrapper {"cmd":"send","msg":"..."}. webSocket is set
    // in openWebSocket before roomState can become CONNECTED, so it is not null here.
    this.webSocket.send(json("cmd", "send", "msg", message.toString()).toString());
  }

  /** A JSON object of the given keys and values, in pairs. */
  private static JSONObject json(Object... keysAndValues)
  {
    JSONObject json = new JSONObject();
    try
    {
      // Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException, and a
      // key that is not a String throws ClassCastException. With org.json, a null value leaves the
      // key out.
      for (int i = 0; i < keysAndValues.length; i += 2) {
        json.put((String)keysAndValues[i], keysAndValues[i + 1]);
      }
    }
    catch (JSONException e)
    {
      // The checked JSONException becomes unchecked, so the send methods need not declare it.
      throw new IllegalArgumentException(e);
    }
    return json;
  }

  private HttpUrl roomUrl(String... segments) throws IOException
  {
    // An unparseable room URL becomes an IOException, so it is reported as a room connection
    // error.
    HttpUrl base = HttpUrl.parse(this.connectionParameters.roomUrl);
    if (base == null) {
      throw new IOException("Bad room URL " + this.connectionParameters.roomUrl);
    }
    HttpUrl.Builder builder = base.newBuilder();
    for (String segment : segments) {
      // Each segment is appended and encoded in order. For example, ("join", "42") gives
      // {roomUrl}/join/42.
      builder.addPathSegment(segment);
    }
    return builder.build();
  }

  private JSONObject post(HttpUrl url) throws IOException, JSONException
  {
    Request request = new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, "")).build();
    // The call blocks until the reply arrives and runs on the looper thread.
    Response response = this.httpClient.newCall(request).execute();
    try
    {
      if (!response.isSuccessful()) {
        throw new IOException("HTTP " + response.code() + " from " + url);
      }
      return new JSONObject(response.body().string());
    }
    finally
    {
      // The response is closed in finally so its connection is released even when the body is not
      // valid JSON.
      response.close();
    }
  }

  private static IceCandidate toJavaCandidate(JSONObject json) throws JSONException
  {
    // The id key maps to sdpMid, label to sdpMLineIndex and candidate to sdp. A missing key throws
    // JSONException.
    return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
  }
}
