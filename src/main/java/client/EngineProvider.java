/*
 * Declares one factory method that builds a ClientEngine from a ConfigBlock.
 */
package client;

import functions.ConfigBlock;

public interface EngineProvider {
    ClientEngine createEngine(ConfigBlock config);
}
