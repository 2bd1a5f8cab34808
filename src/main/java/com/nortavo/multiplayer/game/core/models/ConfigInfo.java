/*
 * Empty class with no fields or methods.
 */
package com.nortavo.multiplayer.game.core.models;

public class ConfigInfo {
}
