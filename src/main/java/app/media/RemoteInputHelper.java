/*
 * Copies each input's key, label, choices, free-form flag and extras into a platform
 * RemoteInput.Builder, keeping the order.
 */
package app.media;

import android.app.RemoteInput;

/**
 * Turns remote inputs into the platform's.
 */
final class RemoteInputHelper {

    static RemoteInput[] toPlatform(RemoteInputSupport.RemoteInputBase[] inputs) {
        // One slot per input, so an empty array gives an empty result.
        RemoteInput[] result = new RemoteInput[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            RemoteInputSupport.RemoteInputBase input = inputs[i];
            RemoteInput.Builder builder = new RemoteInput.Builder(input.getResultKey())
                    .setLabel(input.getLabel())
                    .setChoices(input.getChoices())
                    .setAllowFreeFormInput(input.getAllowFreeForm());
            // Extras are optional; only a non-null bundle is added.
            if (input.getExtras() != null) {
                builder.addExtras(input.getExtras());
            }
            result[i] = builder.build();
        }
        return result;
    }
}
