/*
 * Holds an immutable description of a cosmetic model and texture attached to one body bone, tied
 * to an apparel slot by its string id. The registry groups layers by that id without checking that
 * the slot exists.
 */
package net.alrorix.engine.ui.ingame.apparel;

import java.util.Objects;

/**
 * Defines a cosmetic model attached to a bone of the player for a given slot.
 */
public class PckrApparelCosmeticLayer {

    public enum AttachmentBone {
        HEAD, CHEST, RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG, BACK, WAIST
    }

    private final String slotId;
    private final AttachmentBone bone;
    private final Object modelIdentifier;
    private final Object textureIdentifier;

    public PckrApparelCosmeticLayer(String slotId, AttachmentBone bone, Object modelIdentifier, Object textureIdentifier) {
        this.slotId = Objects.requireNonNull(slotId, "slotId cannot be null");
        // A missing bone falls back to CHEST; model and texture may stay null.
        this.bone = bone != null ? bone : AttachmentBone.CHEST;
        this.modelIdentifier = modelIdentifier;
        this.textureIdentifier = textureIdentifier;
    }

    public String getSlotId() {
        return slotId;
    }

    public AttachmentBone getBone() {
        return bone;
    }

    public Object getModelIdentifier() {
        return modelIdentifier;
    }

    public Object getTextureIdentifier() {
        return textureIdentifier;
    }
}
