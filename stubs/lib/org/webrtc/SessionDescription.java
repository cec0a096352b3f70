// Stand-in for the WebRTC engine's SessionDescription (the native engine can't be had here): a type and its SDP text.
package org.webrtc;

public class SessionDescription {

    /**
     * WebRTC also has a PRANSWER type, which this stub lacks.
     */
    public enum Type {
        OFFER,
        ANSWER;

        /** The lower-case name used on the wire ("offer", "answer"). */
        public String canonicalForm() {
            return name().toLowerCase(java.util.Locale.US);
        }

        public static Type fromCanonicalForm(String canonical) {
            return Type.valueOf(canonical.toUpperCase(java.util.Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
