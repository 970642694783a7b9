package f2;

/**
 * A scheduler: runs work on its own threads. It is an abstract class, not an interface, so no
 * lambda can stand for it where h_2 overloads take one.
 */
public abstract class ServiceApi {

    public abstract void schedule(Runnable work);
}
