/*
 * Stand-in for androidx.databinding.DataBindingComponent of the AndroidX data-binding runtime,
 * which the registry does not serve. Not the library's code: only what this app's binding classes
 * need. The layouts bind no adapters, so the component has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
