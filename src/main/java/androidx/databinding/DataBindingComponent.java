package androidx.databinding;

/**
 * Normally generated from the app's binding adapters; this app declares none, so it is empty.
 */
public interface DataBindingComponent {
}
