/*
 * Represents one displayed activity and its fade life cycle. It starts FADING_IN, the update
 * thread's fade() calls carry it to WORKING, finish() switches it to FADING_OUT, and further
 * fade() calls bring it to FINISHED, after which the update thread removes it. It also keeps a
 * growing message list, whose newest entry getLastMessage returns, or an empty string if there is
 * none.
 */
package com.selsavio.cordage.util;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;

public class ActivityHandle {

    protected enum Status {FADING_IN, FADING_OUT, WORKING, FINISHED}
    
    protected int handle;
    protected ActivityDisplayManager.ActivityType type;
    protected float fade = 0.0F;
    protected @NotNull Status status = Status.FADING_IN;
    private final Vector<String> messages;
    
    protected ActivityHandle(int handleId, ActivityDisplayManager.ActivityType type, String message) {
        this.handle = handleId;
        this.type = type;
        messages = new Vector<String>();
        messages.add(message);
    }
    
    public ActivityDisplayManager.ActivityType getType() {
        return type;
    }
    
    public void addMessage(String message) {
        messages.add(message);
    }
    
    public List<String> getMessages() {
        return Collections.unmodifiableList(messages);
    }
    
    public String getLastMessage() {
        if (!messages.isEmpty()) {
            return messages.lastElement();
        }
        return "";
    }
    
    protected void fade() {
        
        switch (status) {
            
            case FADING_IN:
                // Each call steps by 0.05 and clamps at 1, so from 0 the handle reaches WORKING
                // after about 20 calls. WORKING and FINISHED match no case and are left unchanged.
                if (fade < 1) {
                    fade += .05;
                }
                if (fade >= 1) {
                    fade = 1;
                    status = Status.WORKING;
                }
                break;

            case FADING_OUT:
                if (fade > 0) {
                    fade -= .05;
                }
                if (fade <= 0) {
                    fade = 0;
                    status = Status.FINISHED;
                }
                break;
        }
    }
    
    protected boolean isFading() {
        return (status == Status.FADING_IN || status == Status.FADING_OUT);
    }
    
    public void finish() {
        status = Status.FADING_OUT;
    }
    
    public boolean isFinished() {
        return status == Status.FINISHED;
    }
    
    /**
     * Reports full presence while fading in or working, so only the fade-out shows in this value,
     * for example 0.5 halfway through it.
     */
    public float amountPresent() {
        if (status == Status.FADING_OUT) {
            return fade;
        }
        if (status == Status.FINISHED) {
            return 0;
        }
        return 1;
    }
}
