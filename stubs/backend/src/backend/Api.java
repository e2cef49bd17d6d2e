/*
 * Backend stand-in (not the real server): one area of endpoints (AccountApi, UpdateApi ...).
 * Backend lists each area once in its APIS; register() adds the area's routes.
 */
package backend;

public interface Api {

    void register(Routes routes);
}
