package IxviNo;

/**
 * What a propagation carries: values a column is constrained to.
 */
public enum PropagationKind {
    ValuePropagation
}
