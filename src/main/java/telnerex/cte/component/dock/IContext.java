package telnerex.cte.component.dock;

/**
 * This is interface used for Context info.
 */
public interface IContext {
    int getCommCellId();
}
