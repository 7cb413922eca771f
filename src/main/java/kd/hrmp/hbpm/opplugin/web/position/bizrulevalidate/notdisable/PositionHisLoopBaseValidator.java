/*
 * The base of the reporting-loop validators. It builds the graph of reporting lines between
 * positions (a node is a position boid, a line points at the position it reports to) and reports
 * every batch position whose lines lead back to itself. checkSysRel checks the administrative lines
 * (parent.id), checkTeamUpRel the collaboration lines (entryentity rows' targetpos.id). A batch row
 * that is a version of a stored position stands for that position (its boid); another row is the
 * node given by its keyName value (0, a new position, is no node). Its lines replace the stored
 * lines of that node. Unless onlyCheckMemory, the stored lines of the positions the walk
 * reaches are added: the position row's parent as the administrative line, and the collaboration
 * relations.
 */
package kd.hrmp.hbpm.opplugin.web.position.bizrulevalidate.notdisable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;
import kd.hrmp.hbpm.business.domain.position.service.repository.ReportingrelationQueryRepository;

/**
 * 汇报关系防成环校验
 */
public class PositionHisLoopBaseValidator extends AbstractHRBizRuleBaseValidator {

    private static final String PROJECT = "hrmp-hbpm-opplugin";

    protected boolean checkSysRel;
    protected boolean checkTeamUpRel;
    /**
     * The property whose value identifies a batch row as a node of the graph.
     */
    protected String keyName = "id";
    /**
     * Build the graph from the batch alone, without the stored lines.
     */
    protected boolean onlyCheckMemory;

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add(keyName);
        fields.add("boid");
        fields.add("number");
        fields.add("name");
        fields.add("parent");
        fields.add("entryentity");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] datas = getDataEntities();
        if ((!checkSysRel && !checkTeamUpRel) || datas == null || datas.length == 0) {
            return;
        }
        Map<Long, Set<Long>> sysLines = new HashMap<>();
        Map<Long, Set<Long>> teamUpLines = new HashMap<>();
        for (ExtendedDataEntity data : datas) {
            DynamicObject position = data.getDataEntity();
            long key = nodeOf(position);
            if (key == 0L) {
                continue;
            }
            Set<Long> parents = sysLines.computeIfAbsent(key, k -> new LinkedHashSet<>());
            if (checkSysRel) {
                addLine(parents, position.getLong("parent.id"));
            }
            Set<Long> targets = teamUpLines.computeIfAbsent(key, k -> new LinkedHashSet<>());
            if (checkTeamUpRel) {
                position.getDynamicObjectCollection("entryentity").forEach(entry -> addLine(targets, entry.getLong("targetpos.id")));
            }
        }
        if (!onlyCheckMemory) {
            addStoredLines(sysLines, teamUpLines);
        }
        for (ExtendedDataEntity data : datas) {
            DynamicObject position = data.getDataEntity();
            long key = nodeOf(position);
            if (key == 0L) {
                continue;
            }
            if (checkSysRel) {
                if (sysLines.get(key).contains(key)) {
                    report(data, ResManager.loadKDString("上级岗位不能选当前岗位“%1$s(%2$s)”。", "PositionHisLoopValidator_0",
                            PROJECT, position.getString("name"), position.getString("number")));
                } else if (leadsBack(sysLines, key)) {
                    report(data, ResManager.loadKDString("“%s”行政汇报关系成环，请修改上级岗位信息。", "PositionHisLoopValidator_1",
                            PROJECT, position.getString("number")));
                }
            }
            if (checkTeamUpRel && leadsBack(teamUpLines, key)) {
                report(data, ResManager.loadKDString("“%s”协作汇报关系成环，请修改协作汇报关系信息。", "PositionHisLoopValidator_2",
                        PROJECT, position.getString("number")));
            }
        }
    }

    /**
     * The node a batch row stands for: a version row stands for its position.
     */
    private long nodeOf(DynamicObject position) {
        long boid = position.getLong("boid");
        return boid != 0L ? boid : position.getLong(keyName);
    }

    /**
     * Adds the stored lines of every position the batch's lines reach, level by level, until no
     * new position is reached. The batch's own nodes keep the lines the batch gave them.
     */
    private void addStoredLines(Map<Long, Set<Long>> sysLines, Map<Long, Set<Long>> teamUpLines) {
        Set<Long> known = new HashSet<>(sysLines.keySet());
        Set<Long> frontier = unknownTargets(known, sysLines, teamUpLines, known);
        while (!frontier.isEmpty()) {
            known.addAll(frontier);
            List<Long> boids = new ArrayList<>(frontier);
            if (checkSysRel) {
                for (DynamicObject position : PositionQueryRepository.getInstance().queryPositionsByIds(boids, "id,boid,parent")) {
                    addLine(sysLines.computeIfAbsent(position.getLong("id"), k -> new LinkedHashSet<>()),
                            position.getLong("parent.id"));
                }
            }
            if (checkTeamUpRel) {
                addRelationLines(teamUpLines,
                        ReportingrelationQueryRepository.getInstance().queryFutureReportRelationByTime(boids));
            }
            frontier = unknownTargets(frontier, sysLines, teamUpLines, known);
        }
    }

    private static Set<Long> unknownTargets(Set<Long> from, Map<Long, Set<Long>> sysLines,
                                            Map<Long, Set<Long>> teamUpLines, Set<Long> known) {
        Set<Long> targets = new HashSet<>();
        for (Long node : from) {
            targets.addAll(sysLines.getOrDefault(node, Collections.emptySet()));
            targets.addAll(teamUpLines.getOrDefault(node, Collections.emptySet()));
        }
        targets.removeAll(known);
        return targets;
    }

    private static void addRelationLines(Map<Long, Set<Long>> lines, DynamicObject[] relations) {
        if (relations == null) {
            return;
        }
        for (DynamicObject relation : relations) {
            long role = relation.getLong("role.id");
            if (role != 0L) {
                addLine(lines.computeIfAbsent(role, k -> new LinkedHashSet<>()), relation.getLong("parent.id"));
            }
        }
    }

    private static void addLine(Set<Long> targets, long target) {
        if (target != 0L) {
            targets.add(target);
        }
    }

    /**
     * Whether following the lines from the node leads back to the node.
     */
    private static boolean leadsBack(Map<Long, Set<Long>> lines, long start) {
        Set<Long> visited = new HashSet<>();
        Deque<Long> toVisit = new ArrayDeque<>(lines.getOrDefault(start, Collections.emptySet()));
        while (!toVisit.isEmpty()) {
            Long node = toVisit.pop();
            if (node == start) {
                return true;
            }
            if (visited.add(node)) {
                toVisit.addAll(lines.getOrDefault(node, Collections.emptySet()));
            }
        }
        return false;
    }

    /**
     * Adds the fatal error unless the row already has this message in the run, for example from a
     * subclass's own check of the same fault.
     */
    private void report(ExtendedDataEntity data, String message) {
        ValidateResultCollection results = getValidateContext() == null ? null : getValidateContext().getValidateResults();
        if (results != null) {
            for (IOperateInfo info : results.getAllInfos()) {
                if (info.getRowIndex() == data.getDataEntityIndex() && info.getMessage() != null
                        && info.getMessage().endsWith(message)) {
                    return;
                }
            }
        }
        addFatalErrorMessage(data, message);
    }
}
