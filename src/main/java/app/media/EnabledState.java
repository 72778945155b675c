/*
 * Two-value switch, each value holding a lowercase text label in a private field.
 */
package app.media;

public enum EnabledState {
	DEFAULT("enabled"),
	DISABLED("disabled");

	private String label;

	private EnabledState(String label) {
		this.label = label;
	}
}
