/*
 * Holds one selection-pool, selection, routing and filling strategy and forwards each call to the
 * matching one with the same arguments and result. It adds no state or checks of its own, so call
 * order and any state kept between calls are those of the wrapped SelectionStrategy.
 */
package algorithm.impl.eventheap.strategy;

import instance.Instance;
import instance.Machine;
import instance.Vertex;

import java.util.List;
import java.util.Map;

/**
 * Class for holding strategies
 * Can be used as an adapter for the strategies
 * Simply calls the containing strategy with the same signature
 */
public class Strategy {
    private SelectionPoolStrategy selectionPoolStrategy;
    private SelectionStrategy selectionStrategy;
    private RoutingStrategy routingStrategy;
    private FillingStrategy fillingStrategy;

    /**
     * Strategies are stored without null checks; a null one fails with NullPointerException only
     * when a method forwarding to it is first called.
     */
    public Strategy(SelectionPoolStrategy selectionPoolStrategy, SelectionStrategy selectionStrategy,
                    RoutingStrategy routingStrategy, FillingStrategy fillingStrategy) {
        this.selectionPoolStrategy = selectionPoolStrategy;
        this.selectionStrategy = selectionStrategy;
        this.routingStrategy = routingStrategy;
        this.fillingStrategy = fillingStrategy;
    }

    public List<Machine> getSelectionPool(Instance instance, int hourIndex) {
        return selectionPoolStrategy.getSelectionPool(instance, hourIndex);
    }

    public void initSelectionStrategy(List<Machine> machines, int hourIndex) {
        selectionStrategy.initSelectionStrategy(machines, hourIndex);
    }

    public boolean hasNext() {
        return selectionStrategy.hasNext();
    }

    /**
     * The solved map is passed through untouched to the selection strategy.
     */
    public List<Machine> getNext(Map<Machine, Integer> solved) {
        return selectionStrategy.getNext(solved);
    }

    public Vertex[] getRouting(Vertex station, List<Machine> list) {
        return routingStrategy.getRouting(station, list);
    }

    public void selectionFeedback() {
        selectionStrategy.selectionFeedback();
    }

    public Map<Machine, Integer> fillingStrategy(List<Machine> machines, int hourIndex, Map<Machine, Integer> solved) {
        return fillingStrategy.fillingStrategy(machines, hourIndex, solved);
    }
}
