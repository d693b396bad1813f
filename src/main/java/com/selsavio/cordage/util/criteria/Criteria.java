/*
 * Composable predicates over a subject: subclasses implement matches, and and/or wrap the receiver
 * and the argument in And/Or nodes, building trees that are evaluated left to right. TRUE and
 * FALSE are shared constant predicates.
 */
package com.selsavio.cordage.util.criteria;

public abstract class Criteria<T> {
    public abstract boolean matches(T subject);

    public static final class True extends Criteria {
        public boolean matches(Object subject) {
            return true;
        }
    }

    public static final class False extends Criteria {
        public boolean matches(Object subject) {
            return false;
        }
    }

    public static final Criteria TRUE = new True();

    public static final Criteria FALSE = new False();

    // Fully qualified: this package has its own NotNull criteria class
    @org.jetbrains.annotations.NotNull
    public Criteria and(Criteria andCriteria) {
        // The receiver becomes the first operand, so a.and(b) evaluates a before b.
        return new And(this, andCriteria);
    }

    @org.jetbrains.annotations.NotNull
    public Criteria or(Criteria orCriteria) {
        return new Or(this, orCriteria);
    }

    public static class And extends Criteria {
        private Criteria first;
        private Criteria second;

        public And(Criteria first, Criteria second) {
            this.first = first;
            this.second = second;
        }

        public boolean matches(Object subject) {
            // Short-circuits, so second is not evaluated when first fails and any exception it
            // would throw is skipped.
            return first.matches(subject) && second.matches(subject);
        }
    }

    public static class Or extends Criteria {
        private Criteria first;
        private Criteria second;

        public Or(Criteria first, Criteria second) {
            this.first = first;
            this.second = second;
        }

        public boolean matches(Object subject) {
            // Short-circuits, so second is only consulted when first does not match.
            return first.matches(subject) || second.matches(subject);
        }
    }
}
