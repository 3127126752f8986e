package android.databinding;

/**
 * No binding adapter needs an instance, so the component declares no getters.
 */
public interface DataBindingComponent {
}
