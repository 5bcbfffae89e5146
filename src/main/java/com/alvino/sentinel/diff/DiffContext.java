package com.alvino.sentinel.diff;

/**
 * The context that a diff's row lists belong to.
 */
class DiffContext {
}
