/*
 * Enumerates two horizontal directions, LEFT and RIGHT.
 */
package com.rensalix.humminbird;

public enum BirdDirection {
    LEFT, RIGHT
}
