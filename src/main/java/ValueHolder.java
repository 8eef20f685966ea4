/**
 * Wraps a single int in an object.
 */
public class ValueHolder {
	int value;

	public ValueHolder() {
		super();
	}

	public ValueHolder(int value) {
		super();
		this.value = value;
	}
	
}
