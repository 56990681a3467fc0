/*
 * Holds one shared progress state for a deployment as a chain of three SingleNodeProgress nodes:
 * deployment counts stages, stage counts commands, and command holds a fractional completion.
 * Setting a node's completion recomputes each ancestor's fraction up the chain, so the global
 * figure reflects partially finished commands. Calls must follow the order startDeployment, then
 * for each stage startStage, pairs of startCommand and finishCommand, finishStage, and finally
 * finishDeployment. Starting a stage or command before the previous one has ended throws
 * IllegalStateException. A free-text status string is also kept and cleared by most of these
 * transitions.
 */
package com.lorlarix.footprints.infrastructure.deployment.monitoring;

/**
 * The Class DeploymentProgress keeps track of deployment events and reflects their
 * influence to the current status of deployment process.
 * It is implemented as a Singleton.
 * @see DeploymentProgressMonitor
 * @see DeploymentEvent
 */

public final class DeploymentProgress {
    
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares this state; no
     * synchronization is applied to it.
     */
    private static DeploymentProgress _Instance = new DeploymentProgress();
    
    private SingleNodeProgress _deploymentProgress;
    private SingleNodeProgress _stageProgress;
    private SingleNodeProgress _commandProgress;
    
    private String _dynamicStatusString;
    /**
     * Set only by finishDeployment and cleared only by reset; startDeployment leaves it unchanged,
     * so a completed flag survives a new start unless reset is called first.
     */
    private boolean _completed;
    
    /**
     * Gets DeploymentProgress instance.
     * @return DeploymentProgress instance
     */
    public static DeploymentProgress getInstance( ) {
    
        return _Instance;
    }
       
    /**
     * Sets new command status.
     * @param newCommandStatus the new command status
     */
    public void setDynamicStatusString(String newCommandStatus) {
        
        _dynamicStatusString = newCommandStatus;
    }
    
    /**
     * Gets dynamic status string.
     * @return Dynamic status string (text produced by command)
     */
    public String getDynamicStatusString() {
        
        return _dynamicStatusString;
    }
   
    /**
     * Returns whether DeploymentProgress is completed.
     * @return boolean (Returns true if completed, false otherwise)
     */
    public boolean isCompleted() {
        
        return _completed;
    }
    
    /**
     * Class constructor (private).
     */
    private DeploymentProgress() {

        // The order of construction builds the chain: each node registers itself as the child of
        // the node passed in. The nodes' descriptions stay null until a reset or setDescription
        // runs.
        _deploymentProgress = new SingleNodeProgress(null);
        _stageProgress = new SingleNodeProgress(_deploymentProgress);
        _commandProgress = new SingleNodeProgress(_stageProgress);
        
        _dynamicStatusString = "";
    }
    
    public float getGlobalCompletion() {
        
        return _deploymentProgress.getCompletion();
    }
    
    public float getStageCompletion() {
        
        return _stageProgress.getCompletion();
    }
    
    public float getCommandCompletion() {
        
        return _commandProgress.getCompletion();
    }
    
    public void setCommandCompletion(float commandCompletion) {
        
        _commandProgress.setCompletion(commandCompletion);
    }
    
    public void startDeployment(int stagesTotal) {

        _deploymentProgress.startNew(stagesTotal);
        
        _dynamicStatusString = "";
    }
    
    public void finishDeployment() {
        
        // The whole chain is reset, clearing counts and descriptions, and only then is completion
        // forced to 1.0. After this, getStagesCompleted returns 0 while getGlobalCompletion
        // returns 1.0.
        _deploymentProgress.reset();
        
        _deploymentProgress.setCompletion(1.0f);
        
        _completed = true;
    }
    
    
    public void startStage(int commandsInStage, String stageDescription) {
        
        // startStep(int) throws before changing anything if the previous stage has not ended. So
        // the description read in the catch block is still the previous stage's, which the message
        // names. On success the stage node is reset to commandsInStage steps, which also resets
        // the command node.
        try {
            
            _deploymentProgress.startStep(commandsInStage);
            _stageProgress.setDescription(stageDescription);
        }
        catch (Throwable thr) {
            
            throw new IllegalStateException("cannot start handling progress for stage '" + stageDescription + "' while previous stage '" + _stageProgress.getDescription() + "' is not finalized.");
        }
        
        _dynamicStatusString = "";
    }
    
    public void finishStage() {
        
        // Increments the stage count, resets the stage and command nodes, and recomputes the
        // global fraction from completed stages alone. The status string is not cleared here.
        _deploymentProgress.endStep();
    }
    
    public void startCommand(String commandDescription) {
        
        try {
            
            // The no-argument startStep does not reset the command node; it was already reset by
            // the stage start or by the previous finishCommand.
            _stageProgress.startStep();
            _commandProgress.setDescription(commandDescription);
        }
        catch (Throwable thr) {
            
            throw new IllegalStateException("cannot start handling progress for command '" + commandDescription + "' while previous command '" + _commandProgress.getDescription() + "' is not finalized.");
        }
        
        _dynamicStatusString = "";
    }
    
    public void finishCommand() {
        
        _stageProgress.endStep();
        
        _dynamicStatusString = "";
    }
    
    /**
     * Worked example: a stage has 4 commands, 1 is done, and this sets 0.5. The stage becomes
     * (1+0.5)/4 = 0.375; with 2 stages and none done, global becomes (0+0.375)/2 = 0.1875.
     */
    public void updateCurrentCommandCompletion(float commandCompletion) {
        
        _commandProgress.setCompletion(commandCompletion);
    }
    
    public int getStagesTotal() {
        
        return _deploymentProgress.getStepsTotal();
    }
    
    public int getCommandsTotal() {
        
        return _stageProgress.getStepsTotal();
    }
    
    public int getStagesCompleted() {
        
        return _deploymentProgress.getStepsCompleted();
    }
    
    public int getCommandsCompleted() {
        
        return _stageProgress.getStepsCompleted();
    }
    
    /**
     * While a step is running, the current step number is one ahead of the completed count. After
     * the first startStage it is 1 with 0 completed; the two are equal between steps.
     */
    public int getCurrentStageNumber() {
        
        return _deploymentProgress.getCurrentStepNumber();
    }
    
    public int getCurrentCommandNumber() {
        
        return _stageProgress.getCurrentStepNumber();
    }
    
    public String getCurrentStageDescription() {
        
        return  _stageProgress.getDescription();
    }
    
    public String getCurrentCommandDescription() {
        
        return _commandProgress.getDescription();
    }

    /**
     * Unlike startDeployment, this also clears the completed flag. It walks the chain through the
     * child links, so all three nodes are cleared.
     */
    public void reset() {
            
        _deploymentProgress.reset();
        
        _dynamicStatusString = "";
        
        _completed = false;
    }    
    
    /**
     * One level of the chain: counts steps at this level and pushes a completion fraction to its
     * parent.
     */
    private class SingleNodeProgress {
       
        private int _stepsTotal;
        private int _stepsCompleted;
        private int _currentStep;
        private float _completion;
        
        private String _description;
        
        private SingleNodeProgress _child;
        private SingleNodeProgress _parent;
        
        SingleNodeProgress(SingleNodeProgress parent) {
            
            if (parent != null) {
                
                parent.setChild(this);
            }
        }
        
        void reset() {
             
            _stepsTotal = 0;
            _stepsCompleted = 0;
            _currentStep = 0;
            _completion = 0;
            
            _description = "";
            
            if (_child != null) {
                
                _child.reset();
            }
        }
        
        /**
         * Links are set in both directions: completion flows up through _parent, and resets flow
         * down through _child.
         */
        void setChild(SingleNodeProgress child) {
            
            _child = child;
            
            child.setParent(this);
        }
        
        private void setParent(SingleNodeProgress parent) {
            
            _parent = parent;
        }
        
        void startNew(int stepsTotal) {
            
            this.reset();
            
            // A total of zero or less leaves _stepsTotal at 0, which makes both recalculate
            // methods return early. Completion at that level then stops updating, and nothing
            // reaches the parent.
            if (stepsTotal > 0) {
                
                _stepsTotal = stepsTotal;
            }
        }
        
        void startStep() {
            
            // Equality means every started step has ended. For example, after two startStep calls
            // and one endStep call the counts are 2 and 1, and this throws.
            if (_stepsCompleted != _currentStep) {
                
                throw new IllegalStateException("the step " + _currentStep + "is incomplete");
            }
            
            _currentStep++;
        }
        
        void startStep(int stepsInChild) {
            
            this.startStep();
            
            if (_child != null) {
                
                _child.startNew(stepsInChild);
            }
        }
        
        void endStep() {
            
            _stepsCompleted++; 
                
            // The child is reset before recalculating, so the finished step counts as a whole step
            // rather than as completed plus the child's last fraction. The child's reset zeroes
            // its completion directly, without propagating.
            if (_child != null) {
                
                _child.reset();
            }
            this.recalculate();
        }

        int getStepsTotal() {
            
            return _stepsTotal;
        }
        
        int getStepsCompleted() {
            
            return _stepsCompleted;
        }
        
        int getCurrentStepNumber() {
            
            return _currentStep;
        }
        
        void setDescription(String description) {
            
            _description = description;
        }
        
        String getDescription() {
            
            return _description;
        }
        
        float getCompletion() {
            
            return _completion;
        }
        
        /**
         * Completion propagates recursively up to the root. No clamping is applied, so values
         * outside 0 to 1 pass straight through the formula.
         */
        void setCompletion(float completion) {
                
            _completion =  completion;
                
            if (_parent != null) {
                    
                _parent.recalculate(_completion);
            }
        }
        
        void recalculate(float childCompletion) {
          
            if (_stepsTotal <= 0) {
                
                return;
            }
          
            
            // The child's fraction counts as part of the current step. For example, 2 completed
            // steps of 5 with the child at 0.5 gives (2+0.5)/5 = 0.5.
            this.setCompletion(( _stepsCompleted + childCompletion ) / _stepsTotal );
        }
        
        private void recalculate() {
          
            if (_stepsTotal <= 0) {
                
                return;
            }
            
            this.setCompletion(( (float)_stepsCompleted ) / _stepsTotal);
        }
    }
}
