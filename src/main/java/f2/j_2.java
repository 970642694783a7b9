package f2;

/**
 * The source that h_2.a(j_2) (create) runs on subscribe; whatever it throws is emitted as onError.
 */
public interface j_2<T> {

    void a(Emitter<T> emitter) throws Exception;
}
