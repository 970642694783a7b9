package f2;

/**
 * Turns one h_2 into another; h_2.a(Transformer) (compose) applies it.
 */
public interface Transformer<U, D> {

    h_2<D> apply(h_2<U> upstream);
}
